/*
 * Identifies the purchasing user by id and channel; each constructor may leave one of them null,
 * and a session counts as registered only when it has a user id.
 */
package com.milevo.mobill.api.model;

import com.google.gson.Gson;
import com.milevo.mobill.util.ObjectUtils;

public class UserSession {
	private String userId;
	private UserChannel userChannel;

	public UserSession(UserChannel userChannel) {
		setUserChannel(userChannel);
	}

	public UserSession(String userId) {
		this.userId = userId;
	}

	public UserSession(UserChannel userChannel, String userId) {
		setUserChannel(userChannel);
		this.userId = userId;
	}

	public boolean isRegisteredUser() {
		// Registered means ObjectUtils.isEmpty reports userId as not empty; when only a channel
		// was given, userId is null.
		return !ObjectUtils.isEmpty(userId) ? true : false;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public UserChannel getUserChannel() {
		return userChannel;
	}

	public void setUserChannel(UserChannel userChannel) {
		this.userChannel = userChannel;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
