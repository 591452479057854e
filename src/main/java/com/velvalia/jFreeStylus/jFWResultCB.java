package com.velvalia.jFreeStylus;

/**
 * write callback
 */
public interface jFWResultCB
{
	/**
	 * write result callback
	 * @param nStartPos	start position
	 * @param nLength1	candidate length
	 * @param szChar1	candidate characters
	 */
	public abstract void callBackProc(int nStartPos, int nLength1, char[] szChar1);

}
