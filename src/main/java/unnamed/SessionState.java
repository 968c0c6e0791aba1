/*
 * Holds the transport, config, metadata, auth and secure flag of a session in final fields. create
 * builds config from the optional name's text, leaving it null when the name or its text is null,
 * and always passes null for auth.
 */
package unnamed;

public final class SessionState {
	public final Transport transport;
	public final TextValue config;
	public final Metadata metadata;
	public final Auth auth;
	public final boolean secure;

	public SessionState(Transport transport, TextValue config, Metadata metadata, Auth auth, boolean secure) {
		this.transport = transport;
		this.config = config;
		this.metadata = metadata;
		this.auth = auth;
		this.secure = secure;
	}

	public static SessionState create(Transport transport, NameRef name, Metadata metadata, boolean secure) {
		TextValue config = null;
		String str = name == null ? null : name.text;
		if (str != null) {
			config = new TextValue(str);
		}

		return new SessionState(transport, config, metadata, null, secure);
	}
}
