package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.fzview.observer.MessageObserver;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * The game's hold on one FzView: opens portal pages, hands the game's values to the portal's
 * hidden page and passes the pages' messages to the observers.
 */
public class FzController {
	private final FzView view;
	private final List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();

	FzController(FzView view) {
		this.view = view;
	}

	public void addObserver(MessageObserver observer) {
		observers.add(observer);
	}

	void onMessage(String type, String message) {
		for (MessageObserver observer : observers) {
			observer.onMessage(type, message);
		}
	}

	/** Calls the hidden page's function with the arguments, as JSON, once the page is ready. */
	private void callSdk(String function, Object... args) {
		String json = new JSONArray(Arrays.asList(args)).toString();
		view.getControllerHidden().runScript(";" + function + "(" + json.substring(1, json.length() - 1) + ");");
	}

	public void updatePushToken(String token) {
		callSdk("updatePushToken", token);
	}

	/** The overlay closes first, else the main page goes back. */
	public boolean onBackPressed() {
		return view.getControllerLoading().onBackPressed() || view.getControllerMain().onBackPressed();
	}

	public void showFunzay(Constants.Location location) {
		view.load(location);
	}

	public void savePayment(String itemId, String itemType, float price, String purchaseData, int quantity) {
		callSdk("savePayment", itemId, itemType, price, purchaseData, quantity);
	}

	public void setNotificationsAllowed(boolean allowed) {
		callSdk("setNotificationsAllowed", allowed);
	}

	public void setPushesAllowed(boolean allowed) {
		callSdk("setPushesAllowed", allowed);
	}

	public void setPlayerLevel(int level) {
		callSdk("setPlayerLevel", level);
	}

	public void setSupportId(String supportId) {
		callSdk("setSupportId", supportId);
	}
}
