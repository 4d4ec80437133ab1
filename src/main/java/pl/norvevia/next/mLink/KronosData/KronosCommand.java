/*
 * Holds one command issued for an object, with send and confirm times and a result that starts at
 * Consts.CommandResult.Unknown. setResult moves the current result into LastResult before storing
 * the new one, so callers can compare the previous and current outcome.
 */
package pl.norvevia.next.mLink.KronosData;

import pl.norvevia.next.mLink.Common.Consts;

public class KronosCommand {
	public String IdCommand;
	public String IdInstance;
	public String IdObject;
	public String CommandName;
	public long SendTime;
	public long ConfirmTime;
	/**
	 * Poprzedni wynik wykonania komendy
	 */
	public int LastResult;
	/**
	 * Rezultat wykonania komendy, pocz¹tkowo 3
	 */
	private int Result;
	
	public KronosCommand() {
		IdCommand = new String("");
		IdInstance = new String("");
		IdObject = new String("");
		CommandName = new String("");
		SendTime = 0;
		ConfirmTime = 0;
		Result = Consts.CommandResult.Unknown;
	}
	
	public KronosCommand(String IdCommand, long SendTime, String IdObject, String CommandName) {
		this.IdCommand = new String(IdCommand);
		this.IdInstance = new String("");
		this.IdObject = new String(IdObject);
		this.CommandName = new String(CommandName);
		this.SendTime = SendTime;
		this.ConfirmTime = 0;
		this.Result = Consts.CommandResult.Unknown;
	}
	
	/**
	 * LastResult is 0 until the first call, because neither constructor sets it. Two calls with
	 * the same value leave LastResult equal to Result.
	 */
	public void setResult(int result) {
		LastResult = Result;
		Result = result;
	}
	
	public int getResult() {
		return Result;
	}
}
