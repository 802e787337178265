/*
 * Declares a source of third-party login providers and a hook that receives activity results.
 */
package com.zaltatro.shortvideo.core.auth;

import android.content.Intent;

import java.util.List;

public interface AuthHandler {
	
	List<ThirdPartyAuth> getAuthProviders();
	
	void dispatchActivityResult(int requestCode, int resultCode, Intent data);
	
}
