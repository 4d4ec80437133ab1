/*
 * Holds outgoing question frames and follows each one through sending, acknowledgement and a
 * possibly multi-part answer. AddQuestion keeps at most one question per frame type and either
 * queues a new one or resets an existing one. GetKronosQuestion picks the next question due for
 * sending, allowing at most three sends spaced more than five seconds apart. SetACK marks a
 * question acknowledged, and AddAnswer requires that before it stores answer parts and decides
 * whether the answer is complete; GetAnswer reads the parts back by type. SetNACK and
 * RemoveQuestion drop questions, and RemoveTimeouted reports those that ran out of sends. Each
 * public method holds bufferLock while it touches questionList.
 */
package pl.norvevia.next.mLink.Communication;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import pl.norvevia.next.mLink.Common.Consts;
import pl.norvevia.next.mLink.Common.GUID;
import pl.norvevia.next.mLink.Common.KronosFrame;
import pl.norvevia.next.mLink.Common.KronosQuestion;
import pl.norvevia.next.mLink.Common.Settings;
import pl.norvevia.next.mLink.Common.TimeFunctions;
import pl.norvevia.next.mLink.KronosTypes.KBool;
import pl.norvevia.next.mLink.KronosTypes.KInt32;
import pl.norvevia.next.mLink.KronosTypes.KString;

public class KronosQuestionBuffer {

    /**
     * The lock is reentrant, which lets SetNACK call RemoveQuestion while already holding it.
     */
    private ReentrantLock bufferLock = new ReentrantLock();
    private ArrayList<KronosQuestion> questionList = new ArrayList<KronosQuestion>(0);



    /**
     * Caller must hold bufferLock. Picks the first question in list order that was last sent more
     * than five seconds ago, has no ACK and has been sent fewer than three times, so questions
     * added with addFirst come ahead. For example, a question last sent at 100 with Counter 2
     * qualifies at 106 but not at 105, because 100+5 < 105 is false. Otherwise writes -1 and
     * returns false.
     */
    private Boolean HasQuestionToSend(KInt32 index) {

        index.Value = -1;
        for(int i=0;i<questionList.size();i++){
            if(questionList.get(i) != null){
                if(questionList.get(i).LastSendFrameTime+5 < TimeFunctions.GetUnixNowTime()){
                    if(!questionList.get(i).ConfirmACK){
                        if(questionList.get(i).Counter < 3){
                            index.Value = i;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }



    /**
     * Reports questions that used all 3 sends and have either an incomplete answer or an ack-only
     * type, but skips an ack-only question that was already ACKed. Nothing is removed from the
     * list.
     */
    public boolean RemoveTimeouted(ArrayList<FrameInfo> removedFramesInfo){
        boolean result = false;
        this.bufferLock.lock();
        try{
            for (int i=0;i<this.questionList.size();i++){
                // Counter >= 3 means GetKronosQuestion will never pick this question again.
                if (this.questionList.get(i).Counter >= 3 && (!this.questionList.get(i).AnswerComplete || this.questionList.get(i).OnlyAck)){
                    // A question that is not ack-only is reported even if it was ACKed, as long as
                    // its answer is incomplete; an ack-only question with ConfirmACK true is
                    // skipped.
                    if (!this.questionList.get(i).ConfirmACK || !this.questionList.get(i).OnlyAck)
                        removedFramesInfo.add(new FrameInfo(this.questionList.get(i).frameType, Consts.FrameInfo.fiQuestionTimeout, this.questionList.get(i).partIndex, this.questionList.get(i).frameGUID));
                }
            }
        }
        finally {
            this.bufferLock.unlock();
        }
        // The result depends on the whole list passed in, so entries the caller added beforehand
        // also make it true.
        if (removedFramesInfo.size() > 0) result = true;
        return result;
    }



    /**
     * Appends at the end of the list, never at the front.
     */
    public Boolean AddQuestion(int type, String body, boolean onlyAck, boolean overwrite) {

        return this.AddQuestion(type, body, onlyAck, overwrite, false);
    }
    /**
     * Searches for an existing question of the same frame type first. If there is none, a fresh
     * question is built and inserted, at the front when addFirst is set. If one exists, overwrite
     * resets it and returns true; without overwrite it is left unchanged and false is returned.
     */
    public Boolean AddQuestion(int type, String body, boolean onlyAck, boolean overwrite, boolean addFirst) {

        this.bufferLock.lock();
        try{
            Integer itemIndex = -1;

            for(int i=0;i<questionList.size();i++){
                if(questionList.get(i) != null){
                    if(questionList.get(i).frameType == type){
                        itemIndex = i;
                        break;
                    }
                }
            }

            if(itemIndex == -1){

                KronosQuestion question = new KronosQuestion();
                question.protocolVersion = Consts.ProtocolVersion;
                question.isCompressed = false;
                question.isEncrypted = Settings.CryptFramesData;
                question.frameType = (byte)type;
                question.frameDirection = Consts.FrameDirection.ftQuestionEnd;
                question.partIndex = 0;
                question.setBody(body);
                // This is the character count of body, which differs from the byte count for
                // non-ASCII text.
                question.dataSize = body.length();
                question.ValidTime = 0;
                question.OnlyAck = onlyAck;
                if (addFirst)
                    try {
                        questionList.add(0, question);
                        return true;
                    } catch (Exception e){
                        return false;
                    }
                else
                    return questionList.add(question);

            }else {
                if(overwrite){
                    // A new GUID means an ACK or answer that still arrives for the old one no
                    // longer matches. Counter is set to 0, which makes the question sendable
                    // again, but LastSendFrameTime is kept, so the five-second gap from the last
                    // send still applies.
                    questionList.get(itemIndex).frameGUID = new GUID(UUID.randomUUID());
                    questionList.get(itemIndex).AnswerComplete = false;
                    questionList.get(itemIndex).ConfirmACK = false;
                    questionList.get(itemIndex).OnlyAck = onlyAck;
                    questionList.get(itemIndex).Counter = 0;
                    questionList.get(itemIndex).setBody(body);
                    questionList.get(itemIndex).Answers.clear();
                    questionList.get(itemIndex).ValidTime = 0;

                    return true;
                }
                else{
                    return false;
                }
            }
        }
        finally {
            this.bufferLock.unlock();
        }
    }

    /**
     * Returns the live list entry, or null when nothing is due. ValidTime is pushed 60 seconds
     * ahead, and the counter and last-send time are updated so that the next call waits and counts
     * this send.
     */
    public KronosQuestion GetKronosQuestion() {

        this.bufferLock.lock();
        KronosQuestion kronosQuestion = null;
        try{
            KInt32 questionIndex = new KInt32(-1);
            if(this.HasQuestionToSend(questionIndex)){
                if(questionList.get(questionIndex.Value) != null){
                    // From the second send on, each attempt gets a new GUID, so an ACK for an
                    // earlier attempt no longer matches in SetACK or AddAnswer.
                    if(questionList.get(questionIndex.Value).Counter > 0){
                        questionList.get(questionIndex.Value).frameGUID = new GUID(UUID.randomUUID());
                    }
                    kronosQuestion = questionList.get(questionIndex.Value);
                    questionList.get(questionIndex.Value).ValidTime = TimeFunctions.GetUnixNowTimePlus(60);
                    questionList.get(questionIndex.Value).Counter++;
                    questionList.get(questionIndex.Value).LastSendFrameTime = TimeFunctions.GetUnixNowTime();
                }

            }
        }
        finally {
            this.bufferLock.unlock();
        }
        return kronosQuestion;
    }


    /**
     * Matches on the GUID Id alone, without checking the frame type, and removes only the first
     * match.
     */
    public Boolean RemoveQuestion(GUID frameGuid){

        this.bufferLock.lock();
        try{
            if(questionList.size()>0){
                for(int i=0;i<questionList.size();i++){
                    if(questionList.get(i) != null){
                        if(questionList.get(i).frameGUID.Id.equals(frameGuid.Id)){
                            questionList.remove(i);
                            questionList.trimToSize();
                            return true;
                        }
                    }
                }

                questionList.trimToSize();
            }

            return false;
        }
        finally {
            this.bufferLock.unlock();
        }
    }

    public KronosQuestion GetQuestion(GUID frameGuid){

        this.bufferLock.lock();
        try{
            if(this.questionList.size() > 0){
                for(int i=0;i<this.questionList.size();i++){
                    if(this.questionList.get(i) != null){
                        if(this.questionList.get(i).frameGUID.Id.equals(frameGuid.Id)){
                            return this.questionList.get(i);
                        }
                    }
                }
            }

            return null;
        }
        finally {
            this.bufferLock.unlock();
        }
    }



    /**
     * Stores one answer frame in an acknowledged question with the same type and GUID. For
     * example, with parts 0 and 1 stored and part 1 being ftAnswerEnd, the size is 2 and
     * lastPartIndex is 1, so the answer is complete.
     */
    public Boolean AddAnswer(KronosFrame kronosFrame, KBool answerComplete){

        this.bufferLock.lock();
        try{
            // Reset first, so that answerComplete is false on every path that returns false.
            answerComplete.setValue(false);
            if(questionList.size() >0){

                for(int i=0;i<questionList.size();i++){
                    if(questionList.get(i) != null){
                        if(questionList.get(i).ConfirmACK){
                            if(questionList.get(i).frameType == kronosFrame.frameType){
                                if(questionList.get(i).frameGUID.Id.equals(kronosFrame.frameGUID.Id)){
                                    int partIndex = kronosFrame.partIndex;
                                    // Only positions from 0 to the current part count are
                                    // accepted, so parts must arrive without gaps. If part 1
                                    // arrives before part 0, 1 > 0 and the frame is rejected.
                                    if(partIndex < 0 || partIndex > questionList.get(i).Answers.size()){
                                        return false;
                                    }
                                    // ensureCapacity does not grow the size, so the check above is
                                    // what keeps add from throwing. add inserts at partIndex and
                                    // shifts later parts up instead of replacing them, so a
                                    // repeated index adds a further part.
                                    questionList.get(i).Answers.ensureCapacity(kronosFrame.partIndex + 1);
                                    questionList.get(i).Answers.add(kronosFrame.partIndex, kronosFrame.Clone());

                                    int allRequestExists = 1;
                                    byte lastPartIndex = -1;

                                    for(int j=0;j<questionList.get(i).Answers.size();j++){
                                        allRequestExists &= questionList.get(i).Answers.get(j) != null ? 1 : 0;
                                        if(questionList.get(i).Answers.get(j) != null){
                                            if(questionList.get(i).Answers.get(j).frameDirection == Consts.FrameDirection.ftAnswerEnd){
                                                // Only the first ftAnswerEnd part found counts;
                                                // completeness needs its partIndex to equal the part
                                                // count minus one.
                                                if(lastPartIndex == -1) lastPartIndex = questionList.get(i).Answers.get(j).partIndex;
                                            }
                                        }
                                    }

                                    answerComplete.setValue(((allRequestExists == 1) && (((lastPartIndex+1) == questionList.get(i).Answers.size()))));
                                    questionList.get(i).AnswerComplete = answerComplete.getValue();

                                    questionList.get(i).ValidTime = 0;
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }
        finally {
            this.bufferLock.unlock();
        }
    }


    /**
     * Returns the body of part itemIndex from the first question of the given type, and sets
     * lastItem when that part is ftAnswerEnd. frameGuid plays no part in the match. A negative
     * itemIndex passes the size check and makes ArrayList.get throw.
     */
    public Boolean GetAnswer(int type, GUID frameGuid, int itemIndex, KString answer, KBool lastItem) {

        this.bufferLock.lock();
        try{
            answer.setValue("");
            lastItem.setValue(false);
            if(this.questionList.size() > 0){
                for(int i=0;i<this.questionList.size();i++){
                    if(this.questionList.get(i) != null){
                        if(this.questionList.get(i).frameType == type){
                            if(this.questionList.get(i).Answers.size() > 0){
                                if(this.questionList.get(i).Answers.size()>itemIndex){
                                    if(this.questionList.get(i).Answers.get(itemIndex) != null){
                                        lastItem.setValue(this.questionList.get(i).Answers.get(itemIndex).frameDirection == Consts.FrameDirection.ftAnswerEnd);
                                        answer.append(this.questionList.get(i).Answers.get(itemIndex).getBody());
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }
        finally {
            this.bufferLock.unlock();
        }
    }




    /**
     * Needs both type and GUID to match. Setting ConfirmACK stops GetKronosQuestion from resending
     * and allows AddAnswer to store parts. ValidTime moves 60 seconds ahead. onlyAck is written
     * only on a match.
     */
    public Boolean SetACK(byte type, GUID frameGuid, KBool onlyAck){

        this.bufferLock.lock();
        try{

            if(this.questionList.size() > 0){
                for(int i=0;i<this.questionList.size();i++){
                    if(this.questionList.get(i) != null){
                        if(this.questionList.get(i).frameType == type){
                            if(this.questionList.get(i).frameGUID.Id.equals(frameGuid.Id)){
                                this.questionList.get(i).ConfirmACK = true;
                                this.questionList.get(i).ValidTime = TimeFunctions.GetUnixNowTimePlus(60);
                                onlyAck.setValue(this.questionList.get(i).OnlyAck);
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        }
        finally {
            this.bufferLock.unlock();
        }
    }

    /**
     * Confirms that type and GUID both match, then delegates to RemoveQuestion, which takes
     * bufferLock again and removes the first entry with that GUID.
     */
    public Boolean SetNACK(byte type, GUID frameGuid){

        this.bufferLock.lock();
        try{
            for(int i=0;i<questionList.size();i++){
                if(questionList.get(i) != null){
                    if(questionList.get(i).frameType == type){
                        if(questionList.get(i).frameGUID.Id.equals(frameGuid.Id)){
                            this.RemoveQuestion(frameGuid);
                            return true;
                        }
                    }
                }
            }

            return false;
        }
        finally {
            this.bufferLock.unlock();
        }
    }

    public int Count(){

        this.bufferLock.lock();
        try{

            return this.questionList.size();

        }
        finally {
            this.bufferLock.unlock();
        }
    }


}
