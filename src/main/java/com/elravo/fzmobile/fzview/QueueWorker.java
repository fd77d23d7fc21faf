/*
 * Background loop that feeds RequestQueueController's queue to the UI thread one item at a time.
 * It takes an item, waits for a permit, and posts either a URI load or a notification script. It
 * then blocks on the owner's monitor until wakeWorker signals that the item is done.
 */
package com.elravo.fzmobile.fzview;

import java.net.URI;

class QueueWorker implements Runnable {
	final RequestQueueController owner;
	
	QueueWorker(RequestQueueController owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		for (;;) {
			try {
				Object next = owner.queue.take();
				owner.permits.acquire();
				// Cleared before dispatch, so a wake left over from the previous item cannot end
				// this wait early.
				owner.woken = false;
				if (next instanceof URI) {
					URI uri = (URI) next;
					owner.dispatchUri(uri, new WorkerUriCallback(this));
				} else if (next instanceof String) {
					owner.getFzView().postOnUiThread(new NotificationScriptTask(this, next));
				}
					
				synchronized (owner.monitor) {
					try {
						while (!owner.woken)
							owner.monitor.wait();
					} catch (InterruptedException e) {
						// stop(): keep the interrupt, so take() ends the loop
						Thread.currentThread().interrupt();
					}
				}
				owner.requestNextIfIdle();
			} catch (InterruptedException e) {
				// While running, an interrupt only restarts the loop; after stop() it ends the
				// thread.
				if (owner.running)
					continue;
				else
					break;
			}
		}
	}
}
