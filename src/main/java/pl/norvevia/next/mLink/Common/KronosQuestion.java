/*
 * Extends a frame with the state of a request awaiting a multi-part reply, collecting answer
 * frames by partIndex and joining their bodies.
 */
package pl.norvevia.next.mLink.Common;

import java.util.ArrayList;

public class KronosQuestion extends KronosFrame {

	public boolean ConfirmACK;
	public boolean OnlyAck;
	public long ValidTime;
	
	public long LastSendFrameTime;
	
	public byte Counter;

	public boolean AnswerComplete;
	public ArrayList<KronosFrame> Answers;
	
	
	public KronosQuestion() {
		ConfirmACK = false;
		OnlyAck = false;
		ValidTime  = 0;
	
		Counter = 0;
		
		AnswerComplete = false;		
		Answers = new ArrayList<KronosFrame>(0);
		
		LastSendFrameTime = 0;
	}
	
	
	public void AddAnswer(KronosFrame frame) {

		int partIndex = frame.partIndex;
		// A part whose index exceeds the current count is dropped; add inserts and shifts later
		// parts up.
		if (partIndex < 0 || partIndex > Answers.size())
			return;

		Answers.add(partIndex, frame);
		
		int a =-1;
		for (int i=0; i<Answers.size(); i++)
			if (Answers.get(i).frameDirection == Consts.FrameDirection.ftAnswerEnd) {
				a = i;
				break;
			}
		
		// Complete when the first end-direction frame is last, e.g. parts 0 and 1, then the end
		// part at 2.
		AnswerComplete = (a != -1 && a + 1 == Answers.size());
		
	}
	
	public String GetAnswer() {
		
		int i = 0;
		
		StringBuilder temp = new StringBuilder("");
		
		while (i < Answers.size()) {
			temp.append(Answers.get(i).getBody());
			i++;
		}
		
		return temp.toString();
	}	
}
