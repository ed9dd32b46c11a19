/*
 * Anonymous authentication token whose constructor takes a java.util.List of authorities and
 * passes every argument unchanged to Spring Security's AnonymousAuthenticationToken.
 */
package com.meltatia.security;

import java.util.List;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class ScalaSafeAnonymousAuthenticationToken extends
		AnonymousAuthenticationToken {

	public ScalaSafeAnonymousAuthenticationToken(String key,
			Object principal, List<GrantedAuthority> authorities) {
		super(key, principal, authorities);
	}
}
