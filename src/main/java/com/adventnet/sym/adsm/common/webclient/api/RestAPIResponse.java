package com.adventnet.sym.adsm.common.webclient.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The answer page of the self-service API actions (/RestAPIResponse.do, which the filters let pass): the actions
 * leave their answer in the request attribute RESPONSE (ADSSPAPIUtil.setResponseObjet) and forward here, and it
 * is written out as the response body.
 */
public class RestAPIResponse extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Object answer = request.getAttribute("RESPONSE");
		if (answer != null)
		{
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().print(answer);
		}
		return null;
	}
}
