package com.milevo.mobill.net;

/**
 * 조건에 맞는 네트워크 요청 인스턴스를 생성한다.
 * GET 메서드 요청 : {@link OkHttpRequest}
 * POST 메서드 요청 : {@link UrlConnectionRequest}
 */
class RequestFactory {

	/*
	 * Methods
	 */
	static BaseHttpCall create(HttpMethod method, String url) {
		// Every method other than GET, not just POST, gets UrlConnectionRequest.
		return method.equals(HttpMethod.GET) ? new OkHttpRequest(url) : new UrlConnectionRequest(url);
	}

}
