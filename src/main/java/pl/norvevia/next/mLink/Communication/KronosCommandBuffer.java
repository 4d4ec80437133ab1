/*
 * Tracks commands sent for remote execution through their whole life cycle. AddCommand records a
 * command under its IdCommand and send time. AnalyseExecuteCommandAnswer parses the remote
 * acknowledgement XML and binds the returned IdExecutingCommand to the command as its instance id
 * through SetInstance. AnalyseExecuteResult parses the status XML and stores the status through
 * SetCommandResult, which also stamps ConfirmTime. CheckTimeouted then compares confirm and send
 * times to flag commands left without confirmation. All of this shares one list guarded by
 * bufferLock; the two XML methods take the lock only inside the methods they call.
 */
package pl.norvevia.next.mLink.Communication;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.NodeList;

import pl.norvevia.next.mLink.Common.CommonFunctions;
import pl.norvevia.next.mLink.Common.Consts;
import pl.norvevia.next.mLink.Common.TimeFunctions;
import pl.norvevia.next.mLink.Common.XmlDomParser;
import pl.norvevia.next.mLink.KronosData.KronosCommand;

/**
 * Keeps commands sent for remote execution, keyed by IdCommand and later by the instance id the
 * remote side assigns. Most methods hold bufferLock while they run. Size does not take it.
 */
public class KronosCommandBuffer {

    /**
     * Written only inside SetCommandResult while bufferLock is held, and holds the IdCommand of
     * the command whose result was stored most recently; it stays empty until the first result
     * arrives.
     */
    public String LastCommandExecutingIdCommand = "";

    /**
     * Guards commandList and the id, result and time fields of its entries in every method except
     * Size.
     */
    private ReentrantLock bufferLock = new ReentrantLock();
    /**
     * Entries are kept in insertion order, and each lookup scans from the front and stops at the
     * first match.
     */
    private ArrayList<KronosCommand> commandList = new ArrayList<KronosCommand>(0);



    /**
     * A command counts as timed out when it has no confirmation newer than its send time and was
     * sent more than CommandTimeoutInterval seconds ago. Its result is forced to Timeouted, and its
     * id is added to listTimeoutedCommand only once, since a result already Timeouted is skipped.
     * Returns true if any id was added.
     */
    public boolean CheckTimeouted(ArrayList<String> listTimeoutedCommand){
        boolean result = false;
        this.bufferLock.lock();
        try{
            for (int i=0;i<this.commandList.size();i++){
                // The times are compared as Unix seconds, so the interval is two minutes. A command
                // sent at 1000 times out once the clock passes 1120.
                if (this.commandList.get(i).ConfirmTime < this.commandList.get(i).SendTime &&
                        this.commandList.get(i).SendTime + Consts.CommandTimeoutInterval < TimeFunctions.GetUnixNowTime()){
                    if (this.commandList.get(i).getResult() != Consts.CommandResult.Timeouted) {
                        this.commandList.get(i).setResult(Consts.CommandResult.Timeouted);
                        listTimeoutedCommand.add(this.commandList.get(i).IdCommand);
                        result = true;
                    }
                }
            }
        }
        finally {
            this.bufferLock.unlock();
        }
        return result;
    }

    /**
     * Appends without checking for an existing IdCommand, so a duplicate id creates a second entry
     * that GetCommand(String) never returns because it stops at the first match. ArrayList.add
     * always returns true.
     */
    public Boolean AddCommand(String idCommand, long sendTime, String idObject, String commandName) {

        this.bufferLock.lock();
        try {
            KronosCommand command = new KronosCommand(idCommand, sendTime, idObject, commandName);
            return commandList.add(command);

        } finally {
            this.bufferLock.unlock();
        }
    }

    /**
     * Returns null for a negative or too-large index. Positions shift whenever a removal runs, so
     * an index stays valid only while no other caller removes entries.
     */
    public KronosCommand GetCommand(int index) {

        this.bufferLock.lock();
        try {
            if (this.commandList.size() > 0 && index >= 0 && index < this.commandList.size()) return this.commandList.get(index);
            return null;

        } finally {
            this.bufferLock.unlock();
        }
    }

    /**
     * Matches IdCommand ignoring case, unlike the exact equals used by RemoveCommandById,
     * SetInstance and getStateText, so an id that differs only in case is found here but not
     * there. The stored object itself is returned, and reads of its fields afterwards happen
     * outside bufferLock.
     */
    public KronosCommand GetCommand(String idCommand) {

        this.bufferLock.lock();
        try {

            for (int i = 0; i < this.commandList.size(); i++) {
                if (this.commandList.get(i).IdCommand.equalsIgnoreCase(idCommand)) {
                    return this.commandList.get(i);
                }
            }
            return null;
        } finally {
            this.bufferLock.unlock();
        }
    }

    /**
     * Removes only the first entry whose IdInstance equals idInstance. Returning right after
     * remove matters, because continuing the loop would skip the element that shifted into slot i.
     * trimToSize only shrinks capacity and does not change which entries remain.
     */
    public Boolean RemoveCommandByInstance(String idInstance) {

        this.bufferLock.lock();
        try {
            if (commandList.size() > 0) {
                commandList.trimToSize();
                for (int i = 0; i < commandList.size(); i++) {
                    if (commandList.get(i) != null) {
                        if (commandList.get(i).IdInstance.equals(idInstance)) {
                            commandList.remove(i);
                            commandList.trimToSize();

                            return true;
                        }
                    }
                }
            }

            return false;
        } finally {
            this.bufferLock.unlock();
        }
    }

    /**
     * Works the same way as RemoveCommandByInstance but keys on IdCommand with an exact,
     * case-sensitive match.
     */
    public Boolean RemoveCommandById(String idCommand) {

        this.bufferLock.lock();
        try {
            if (commandList.size() > 0) {
                commandList.trimToSize();
                for (int i = 0; i < commandList.size(); i++) {
                    if (commandList.get(i) != null) {
                        if (commandList.get(i).IdCommand.equals(idCommand)) {
                            commandList.remove(i);
                            commandList.trimToSize();

                            return true;
                        }
                    }
                }
            }

            return false;
        } finally {
            this.bufferLock.unlock();
        }
    }

    /**
     * Binds the instance id to the first entry with this IdCommand whose IdInstance is still
     * empty. An entry that already has an instance id is skipped and the scan goes on, so a
     * repeated answer for a command already bound returns false instead of overwriting.
     */
    public Boolean SetInstance(String idCommand, String idInstance) {

        this.bufferLock.lock();
        try {
            if (commandList.size() > 0) {
                for (int i = 0; i < commandList.size(); i++) {
                    if (commandList.get(i) != null) {
                        if (commandList.get(i).IdCommand.equals(idCommand)) {
                            if (commandList.get(i).IdInstance.length() == 0) {
                                commandList.get(i).IdInstance = new String(idInstance);
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        } finally {
            this.bufferLock.unlock();
        }
    }

    /**
     * Finds the entry by instance id, so it only succeeds after SetInstance has bound that id.
     * Stamping ConfirmTime is what ends the timeout check: a command sent at 1000 and answered at
     * 1050 gets ConfirmTime 1050, which is not below 1000, so CheckTimeouted skips it even at
     * 1200.
     */
    public boolean SetCommandResult(String idInstance, int result) {

        this.bufferLock.lock();
        try {
            for (int i = 0; i < this.commandList.size(); i++) {
                if (this.commandList.get(i) != null) {
                    if (this.commandList.get(i).IdInstance.equals(idInstance)) {
                        this.commandList.get(i).setResult(result);
                        this.commandList.get(i).ConfirmTime = TimeFunctions.GetUnixNowTime();
                        this.LastCommandExecutingIdCommand = this.commandList.get(i).IdCommand;
                        return true;
                    }
                }
            }
            return false;
        } finally {
            this.bufferLock.unlock();
        }
    }

    /**
     * Reads the root's direct children IdExecutingCommand and IdCommand, matching names without
     * regard to case; if a tag repeats, the last one wins. Returns false on empty input, a failed
     * parse, an empty IdExecutingCommand or any exception, and otherwise returns the result of
     * SetInstance.
     */
    public boolean AnalyseExecuteCommandAnswer(String commandResultXML) {

        // A null argument throws here, before the try block, rather than returning false.
        if (commandResultXML.length() > 0) {
            XmlDomParser xmlDom = new XmlDomParser("");
            try {
                if (xmlDom.ReadFromString(commandResultXML)) {
                    String idExecutingCommand = new String("");
                    String idCommand = new String("");
                    NodeList nL = xmlDom.getXmlDoc().getDocumentElement().getChildNodes();
                    if (nL != null) {
                        for (int i = 0; i < nL.getLength(); i++) {
                            if (nL.item(i).getNodeName().equalsIgnoreCase("IdExecutingCommand")) {
                                idExecutingCommand = nL.item(i).getTextContent();
                            }
                            else if (nL.item(i).getNodeName().equalsIgnoreCase("IdCommand")) {
                                idCommand = nL.item(i).getTextContent();
                            }
                        }
                    }

                    // Only IdExecutingCommand is checked; a missing IdCommand reaches SetInstance
                    // as an empty string.
                    if (idExecutingCommand.length() != 0) {
                        return this.SetInstance(idCommand, idExecutingCommand);
                    }
                }
            } catch (Exception e) {
                return false;
            }

        }

        return false;
    }

    /**
     * Reads IdExecutingCommand and Status from the root's direct children and passes them to
     * SetCommandResult. -1 marks a missing or unparsable Status: for Status "abc", parseInt
     * throws, the exception is swallowed, status stays -1 and the method returns false. A real
     * status of -1 is rejected the same way.
     */
    public boolean AnalyseExecuteResult(String commandResultXML) {

        if (commandResultXML.length() > 0) {
            XmlDomParser xmlDom = new XmlDomParser("");
            try {
                if (xmlDom.ReadFromString(commandResultXML)) {
                    String idExecutingCommand = new String("");
                    int status = -1;
                    NodeList nL = xmlDom.getXmlDoc().getDocumentElement().getChildNodes();
                    if (nL != null) {
                        for (int i = 0; i < nL.getLength(); i++) {
                            if (nL.item(i).getNodeName().equalsIgnoreCase("IdExecutingCommand")) {
                                idExecutingCommand = nL.item(i).getTextContent();
                            }
                            else if (nL.item(i).getNodeName().equalsIgnoreCase("Status")) {
                                try {
                                    status = Integer.parseInt(nL.item(i).getTextContent());
                                } catch (Exception e) {

                                }
                            }
                        }
                    }

                    if (idExecutingCommand.length() != 0 && status != -1) {
                        return this.SetCommandResult(idExecutingCommand, status);
                    }
                }
            } catch (Exception e) {
                return false;
            }

        }

        return false;
    }



    public int Size() {

        return this.commandList.size();
    }

    /**
     * Builds "CommandName: text" from the first exact IdCommand match, with the text taken from
     * CommonFunctions.CommandResultToStr. Returns an empty string when nothing matches.
     */
    public String getStateText(String idCommand) {

        this.bufferLock.lock();
        try {
            if (this.commandList.size() > 0) {
                for (int i = 0; i < this.commandList.size(); i++) {
                    if (this.commandList.get(i) != null) {
                        if (this.commandList.get(i).IdCommand.equals(idCommand)) {
                            return this.commandList.get(i).CommandName + ": " + CommonFunctions.CommandResultToStr(this.commandList.get(i).getResult());
                        }
                    }
                }
            }

            return "";
        } finally {
            this.bufferLock.unlock();
        }
    }


}
