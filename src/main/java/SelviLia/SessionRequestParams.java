package SelviLia;

/** Request params that know the session they come from. */
public class SessionRequestParams extends RequestParams {

	/**
	 * Set only by the constructor.
	 */
	private SessionInfo sessionInfo;

	public SessionRequestParams(SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}
}
