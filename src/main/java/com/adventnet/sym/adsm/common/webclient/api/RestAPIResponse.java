package com.adventnet.sym.adsm.common.webclient.api;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The answer page of the self-service API actions (/RestAPIResponse.do, which the filters let pass): the actions
 * leave their answer in the request attribute RESPONSE (ADSSPAPIUtil.setResponseObjet) and forward here, and it
 * is written out as the response body. Like a page, it is a servlet of its own: an action that has already
 * forwarded elsewhere (AuthAction.login to the signed-in user's API) and still returns its forward has it
 * included into the finished response, where nothing more is written.
 */
public class RestAPIResponse extends HttpServlet
{
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		Object answer = request.getAttribute("RESPONSE");
		if (answer != null)
		{
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().print(answer);
		}
	}
}
