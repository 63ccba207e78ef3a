/*
 * Carries one request/response exchange: the request text, the reply text, a success flag and an
 * error text, shared by the sending thread, QCHTTPClient and the UI handler.
 */
package com.zenvilio.followme.communicate;

public class QCHttpMsg {

	private boolean _success;
	private String _error;
	private String _reqString;
	private String _respString;
	
	public QCHttpMsg()
	{
		// Success starts true, so only a failing step turns it false; the strings start empty
		// rather than null.
		_success=true;
		_error="";
		_reqString="";
		_respString="";
	}
	
	public boolean getSuccess()
	{
		return _success;
	}
	
	public String getError()
	{
		return _error;
	}
	
	public String getReqString()
	{
		return _reqString;
	}
	
	public String getRespString()
	{
		return _respString;
	}
	
	public void setSuccess(boolean value)
	{
		_success=value;
	}
	
	public void setError(String value)
	{
		_error=value;
	}
	
	public void setReqString(String value)
	{
		_reqString=value;
	}
	
	public void setRespString(String value)
	{
		_respString=value;
	}
}
