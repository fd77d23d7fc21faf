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
				if (next instanceof URI) {
					URI uri = (URI) next;
					owner.dispatchUri(uri, new WorkerUriCallback(this));
				} else if (next instanceof String) {
					owner.getView().post2(new NotificationScriptTask(this, next));
				}
					
				synchronized (owner.monitor) {
					try {
						owner.monitor.wait();
					} catch (InterruptedException e) {
						// Woke up to request next item
					}
				}
				owner.requestNextIfIdle();
			} catch (InterruptedException e) {
				if (owner.running)
					continue;
				else
					break;
			}
		}
	}
}
