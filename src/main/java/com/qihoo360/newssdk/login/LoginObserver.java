/*
 * Refreshes SDK configuration after a successful login; failure and logout are ignored.
 */
package com.qihoo360.newssdk.login;

import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.broadcast.LoginListener;
import com.qihoo360.newssdk.control.broadcast.LoginManager;
import com.qihoo360.newssdk.request.ConfigFetcher;

public class LoginObserver implements LoginListener {
	/**
	 * The static field keeps the singleton strongly reachable, which LoginManager needs because it
	 * holds listeners only weakly.
	 */
	private static LoginObserver instance;

	public static LoginObserver getInstance() {
		if (instance == null) {
			instance = new LoginObserver();
		}
		return instance;
	}

	public void registerLoginListener() {
		LoginManager.addListener(getInstance());
	}

	@Override
	public void onSuccess(Bundle bundle) {
		// The fetched config string is not used by this callback.
		ConfigFetcher.fetchConfig(NewsSDK.getContext(), new ConfigFetcher.ConfigCallback() {
			@Override
			public void onConfig(String s) {
			}
		});
	}

	@Override
	public void onFail(int i, Bundle bundle) {

	}

	@Override
	public void onLogout(Bundle bundle) {

	}

}
