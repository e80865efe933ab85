/*
 * Turns a text reply from a command port into a ParserAnswer of key/value entries. parse
 * lowercases the reply and asks the inherited getCmdTypeFromResponse for its command type. It then
 * hands the reply to one private method per type family. Most of these narrow it to a concrete
 * CmdPortResponses constant with extractResponseFromString, then pull fields out with the
 * inherited cleanResponseFromCmdType, with parseId or with a regex. Several fields are often
 * packed into one value joined by ';', so consumers must split in the order each method builds.
 * lockingTest and main run the lock and error parsers over fixed sample replies and print the
 * results.
 */
package com.j3d.comm.cmdPort.cmd;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle;
import com.j3d.comm.cmdPort.defs.CmdPortResponses;
import com.j3d.comm.cmdPort.helpers.ParserAnswer;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Declares no fields of its own; each parse method builds a fresh ParserAnswer from its arguments
 * and the inherited helpers.
 */
public class CmdPortParserIntelle extends CmdPortParserAbstract<CmdPortCmdType> {

    /**
     * Always returns true, so parse writes to stderr every reply that contains "lock" after
     * lowercasing.
     */
    public static boolean showDebugMsgs(){
        return true;
    }

    @Override
    public ParserAnswer<CmdPortCmdType> parse(String rawResponse) throws PatternSyntaxException, UnsupportedCmdTypeException {
        // Null or empty input gives null rather than an empty answer, so callers must check the
        // result for null.
        if (rawResponse == null || rawResponse.isEmpty())
            return null;

        // Lowercasing once here means every helper and every regex below sees lowercase text; a
        // pattern with uppercase literals would never match.
        String response = rawResponse.toLowerCase();

        //get appropriate type info from response
        CmdPortCmdType cmdType = getCmdTypeFromResponse(response);

        // An unknown reply is accepted only if it contains "welcome"; it then reaches the
        // UnknownCmdType case and parse returns null. Any other unknown reply raises
        // UnsupportedCmdTypeException.
        if (cmdType.equals(CmdPortCmdType.UnknownCmdType) && !response.contains("welcome"))
            throw new UnsupportedCmdTypeException("Unsupported response detected: " + response);

        if (showDebugMsgs() && response.contains("lock"))
            System.err.println("\nPlain response: " + response + "\n");
        // parse response
        switch (cmdType) {
            case Value:
                return parseValueResponse(cmdType, response);
            case Set:
                return parseSetResponse(cmdType, response);
            // Parameter and trigger watches share one parser; cmdType is passed on only to build
            // the answer and to clean the reply.
            case WatchAddParam:
            case WatchAddTrigger:
                return parseWatchAddResponse(cmdType, response);
            case WatchAddUpload:
                return parseWatchAddUploadResponse(cmdType, response);
            case GetBinport:
                return parseGetBinportResponse(cmdType, response);
            case GetBinportFile:
                return parseGetBinportFileResponse(cmdType, response);
            case PutBinportFile:
                return parsePutBinportFileResponse(cmdType, response);
            case LockAddParam:
            case LockAddTrigger:
                return parseLockAddResponse(cmdType, response);
            case LockReleaseParam:
            case LockReleaseTrigger:
                return parseLockReleasedResponse(cmdType, response);
            case LockAllowBorrow:
            case LockAllowTransfer:
                return parseLockAllowResponse(cmdType, response);
            case LockBorrow:
            case LockTransfer:
                return parseLockBorrowTransferResponse(cmdType, response);
            case LockDisallowBorrow:
            case LockDisallowTransfer:
                return parseLockDisallowResponse(cmdType, response);
            case Triggered:
                return parseTriggeredResponse(cmdType, response);
            case WatchDelete:
                return parseWatchDelResponse(cmdType, response);
            // All three error kinds share one parser and are told apart afterwards only by the
            // answer's type.
            case ErrorParameter:
            case ErrorSyntax:
            case Error:
                return parseErrorResponse(cmdType, response);
            case UnknownCmdType:
            default:
                return null ;
        }
    }

    /**
     * Reads the comma-separated "name: value" list from the first cleaned element. For an element
     * "speed: 10, mode:" this records speed=10 and mode=none: "mode:" contains no ": ", so it
     * stays one piece, its colon is stripped and "none" is recorded. A piece containing ": " twice
     * splits into three parts and is skipped.
     */
    private ParserAnswer<CmdPortCmdType> parseValueResponse(CmdPortCmdType type, String response){
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);

        String[] cleaned = cleanResponseFromCmdType(type, response);
        // At least two cleaned elements are required, although only element 0 is read below.
        if (cleaned == null || cleaned.length < 2)
            return answers;

        String[] pairs = cleaned[0].split(", ");
        if (pairs == null || pairs.length <= 0)
            return answers;

        for (String pair : pairs) {
            String[] p = pair.split(": ");
            if (p == null)
                continue;

            if (p.length == 2) answers.add(p[0].trim(), p[1].trim());
            else if (p.length == 1) {p[0] = p[0].replace(":", ""); answers.add(p[0].trim(), "none"); }
        }

        return answers;
    }

    // string "#id" to "id"
    private String parseId(String response){
        // Returns null when the Id pattern finds nothing or has no first group; otherwise group 1
        // of the first match, with every '#' removed.
        String id = null;
        Matcher m = CmdPortResponses.Id.pattern().matcher(response);
        if (m.find()){
            if (m.groupCount() >= 1)
                id = m.group(1);
            if (id != null)
                id = id.replace("#","");
        }
        return id;
    }

    /**
     * Builds one entry from a set reply: the name from the first "name: value" pair and the value
     * tagged with the outcome. With SetChanged and a first element "speed: 10", the entry is speed
     * = "10;changed"; SetDenied and SetUnchanged append their own word the same way.
     */
    private ParserAnswer<CmdPortCmdType> parseSetResponse(CmdPortCmdType type, String response){
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        CmdPortResponses responseType = type.responses().extractResponseFromString(response);
        // A reply that matches no known set outcome gives an empty answer.
        if (responseType == null)
            return answers;

        String[] cleaned = cleanResponseFromCmdType(type, response);
        if (cleaned == null || cleaned.length < 2)
            return answers;

        String[] p = splitSetCmdValue(cleaned[0]);
        switch (responseType){
            case SetDenied:
                if (p != null && p.length == 2)
                    p[1] = p[1].concat(";").concat("denied");
                break;
            case SetChanged:
                if (p != null && p.length == 2)
                    p[1] =  p[1].concat(";").concat("changed");
                break;
            case SetUnchanged:
                if (p != null && p.length == 2)
                    p[1] =  p[1].concat(";").concat("unchanged");
                break;
            // A locked reply carries only the name, so it is stored with the value "locked"; if a
            // value is present too, the method returns with nothing recorded.
            case SetLocked:
                if (p != null && p.length == 1)
                    answers.add(p[0].trim(), "locked");
                else
                    return answers;
                break;
        }
        // Shared tail for the three valued outcomes and for any other response constant: a
        // two-part split is recorded, tagged only where the switch appended a suffix. A SetLocked
        // one-part split never reaches an add here.
        if (p != null && p.length == 2)
            answers.add(p[0].trim(), p[1].trim());

        return answers;
    }

    /**
     * Returns the first comma-separated piece split on ": ", or null for null input. A piece
     * without ": " comes back as a single element, which is the shape SetLocked expects.
     */
    private String[] splitSetCmdValue(String cleaned){
        if (cleaned == null) return null;

        String[] pairs = cleaned.split(", ");
        if (pairs == null || pairs.length <= 0)
            return null;

        // only first pair is processed (set cmd has one only pair)
        String[] p = pairs[0].split(": ");
        if (p == null || p.length <= 0)
            return null;

        return p;
    }

    // only tcp is supported
    private ParserAnswer<CmdPortCmdType> parseGetBinportResponse(CmdPortCmdType type, String response) {
        // Result per outcome: waiting gives BinaryPort = "ip;port;id", error gives BinaryPortError
        // = "cleanedText;id", and connected gives BinaryPortConnected = "id". The waiting and
        // connected cases need the id from parseId.
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        CmdPortResponses responseType = type.responses().extractResponseFromString(response);
        String portId = parseId(response);
        String portNum = null;
        String ip = null;
        Pattern p;
        Matcher m;
        response = response.toLowerCase();
        switch (responseType){
            case GetBinportWaiting:
                // handle protocol
                if (response.contains("tcp")){
                    p = Pattern.compile("tcp:(.+):(\\d+)");
                    m = p.matcher(response);
                    if (m.find() && m.groupCount() > 0) {
                        ip = m.group(1);
                        portNum = m.group(2);
                    }
                }
                // All three parts must be non-empty; a reply without "tcp" or with an unmatched
                // address leaves the answer empty.
                if (portId == null || portId.isEmpty() || portNum == null || portNum.isEmpty() || ip == null || ip.isEmpty())
                    break;

                // ip and port are trimmed but the id is not, and the three are joined in the order
                // ip, port, id.
                answers.add(CmdPortKnownCmdKeysIntelle.BinaryPort.key(), ip.trim().concat(";").concat(portNum.trim()).concat(";").concat(portId));
                break;
            case GetBinportError:
                String[] tmp = cleanResponseFromCmdType(type, response);
                // The id follows the cleaned text, or an empty string after the ';' when none was
                // found, so the value keeps the separator either way.
                if (tmp != null && tmp.length > 0)
                    answers.add(CmdPortKnownCmdKeysIntelle.BinaryPortError.key(), tmp[0].concat(";").concat(portId != null ? portId : ""));
                break;
            case GetBinportConnected:
                if (portId == null || portId.isEmpty())
                    break;
                answers.add(CmdPortKnownCmdKeysIntelle.BinaryPortConnected.key(), portId);
                break;
        }
        return answers;
    }

    /**
     * Requires a port id; without one the answer is empty whatever the outcome. Success gives
     * GetBinaryPortFile = "id;name;version[;size]" and error gives GetBinaryPortFileError =
     * "id;cleanedText", id first, the reverse of the binport and put-file error entries.
     */
    private ParserAnswer<CmdPortCmdType> parseGetBinportFileResponse(CmdPortCmdType type, String response) {
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        CmdPortResponses responseType = type.responses().extractResponseFromString(response);
        String portId = parseId(response);
        if (portId == null || portId.isEmpty())
            return answers;

        switch (responseType) {
            case GetBinportFile:
                String[] cleanSplit = cleanResponseFromCmdType(type, response);
                if (cleanSplit != null && cleanSplit.length >= 2) {
                    String cleaned = cleanSplit[0];
                    // Removes the "#id" token so only the file fields remain. If parseId returned
                    // 3 and the element is "#3 model.bin 2 1024", the value becomes
                    // "3;model.bin;2;1024".
                    cleaned = cleaned.replace("#".concat(portId), "").trim();
                    // The split is on one space, so a run of spaces yields empty fields in the
                    // output.
                    String[] info = cleaned.split(" ");
                    if (info == null || info.length < 1)
                        break;

                    // With just a name the value is "id;name;Unknown file version"; a missing size
                    // drops the last field entirely, so the value has three or four fields.
                    String fname = ";".concat(info[0]);
                    String fver = info.length > 1 ? ";".concat(info[1]) : ";Unknown file version";
                    String size = info.length > 2 ? ";".concat(info[2]) : "";

                    answers.add(CmdPortKnownCmdKeysIntelle.GetBinaryPortFile.key(), portId.concat(fname).concat(fver).concat(size));
                }
                break;
            case GetBinportFileError:
                String[] tmp = cleanResponseFromCmdType(type, response);
                if (tmp != null && tmp.length > 0)
                    answers.add(CmdPortKnownCmdKeysIntelle.GetBinaryPortFileError.key(), portId.concat(";").concat(tmp[0]));
                break;
        }
        return answers;
    }

    /**
     * Builds each regex at call time by appending capture groups to the response constant's src()
     * text, so src() must be a valid regex with exactly one group of its own. The groupCount
     * checks of 2 and 3 count that group plus the appended ones, and any other count records
     * nothing. An invalid src() throws PatternSyntaxException out through parse.
     */
    private ParserAnswer<CmdPortCmdType> parsePutBinportFileResponse(CmdPortCmdType type, String response) {
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        CmdPortResponses responseType = type.responses().extractResponseFromString(response);
        String portId = parseId(response);
        if (portId == null || portId.isEmpty())
            return answers;

        Pattern p;
        Matcher m = null;
        switch (responseType) {
            case PutBinportFileProgress:
                // The appended group captures the numeric percentage.
                p = Pattern.compile(responseType.src().concat("(\\d+)"));
                m = p.matcher(response);
                // Group 2 is the appended digit run, so the entry is "id;percent", for example
                // "7;45".
                if (m.find() && m.groupCount() == 2)
                    answers.add(CmdPortKnownCmdKeysIntelle.PutBinaryPortFileProgress.key(), portId.concat(";").concat(m.group(2)));
                break;
            case PutBinportFileWaiting:
                // Everything after the src() match up to the end of the line becomes the waiting
                // text.
                p = Pattern.compile(responseType.src().concat("(.+)"));
                m = p.matcher(response);
                if (m.find() && m.groupCount() == 2)
                    answers.add(CmdPortKnownCmdKeysIntelle.PutBinaryPortFileWaiting.key(), portId.concat(";").concat(m.group(2)));
                break;
            case PutBinportFileFinished:
                // For a finished reply the value is "id;lastField;middleField": group 3 comes
                // before group 2.
                p = Pattern.compile(responseType.src().concat("(.+)\\s(.+)"));
                m = p.matcher(response);
                if (m.find() && m.groupCount() == 3)
                    answers.add(CmdPortKnownCmdKeysIntelle.PutBinaryPortFileFinished.key(), portId.concat(";").concat(m.group(3)).concat(";").concat(m.group(2)));
                break;
            case PutBinportFileError:
                String[] tmp = cleanResponseFromCmdType(type, response);
                if (tmp != null && tmp.length > 0)
                    answers.add(CmdPortKnownCmdKeysIntelle.PutBinaryPortFileError.key(), tmp[0].concat(";").concat(portId));
                break;
        }
        return answers;
    }

    /**
     * Records one entry keyed by the first cleaned element with the id as value. It records
     * nothing when parseId finds no id or when cleaning yields two or more elements. Its body is
     * the same as parseWatchAddResponse; the two differ only in the command types they are
     * dispatched for.
     */
    private ParserAnswer<CmdPortCmdType> parseWatchAddUploadResponse(CmdPortCmdType type, String response){
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        String id = parseId(response);
        if (id == null)
            return answers;

        String[] watch = cleanResponseFromCmdType(type, response);
        if (watch == null || watch.length >= 2)
            return answers;

        answers.add(watch[0].trim(), id.trim());
        return answers;
    }

    /**
     * Key is the first cleaned element and value the id from parseId without '#'; only a result of
     * fewer than two cleaned elements is accepted.
     */
    private ParserAnswer<CmdPortCmdType> parseWatchAddResponse(CmdPortCmdType type, String response){
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        String id = parseId(response);
        if (id == null)
            return answers;

        String[] watch = cleanResponseFromCmdType(type, response);
        if (watch == null || watch.length >= 2)
            return answers;

        answers.add(watch[0].trim(), id.trim());
        return answers;
    }

    /**
     * Matches against the concrete response constant's pattern and expects three groups: outcome,
     * access mode and name. With groups granted, w and writeme the entry is key "lockgranted" and
     * value "writeme;w".
     */
    private ParserAnswer<CmdPortCmdType> parseLockAddResponse(CmdPortCmdType type, String response) {
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        CmdPortResponses responseType = type.responses().extractResponseFromString(response);
        Matcher m = responseType.pattern().matcher(response);
        if (!m.find())
            return answers;

        String lockAddType = null;
        String accessType = null;
        String lockParam = null;

        // Any other group count records nothing, so the pattern's grouping is part of this
        // method's contract.
        if (m.groupCount() != 3)
            return answers;

        lockAddType = m.group(1);
        if (lockAddType == null)
            return answers;

        lockAddType = "lock".concat(lockAddType);
        accessType = m.group(2);
        lockParam = m.group(3);
        if (lockParam == null || accessType == null)
            return answers;

        answers.add(lockAddType, lockParam.concat(";").concat(accessType));
        return answers;
    }

    private ParserAnswer<CmdPortCmdType> parseLockReleasedResponse(CmdPortCmdType type, String response){
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        CmdPortResponses responseType = type.responses().extractResponseFromString(response);
        Matcher m = responseType.pattern().matcher(response);
        if (!m.find())
            return answers;

        String lockReleased = null;
        String lockParam = null;
        if (m.groupCount() != 2)
            return answers;

        // Group 1 is only checked for presence and is then replaced by the fixed LockReleased key;
        // group 2, the name, becomes the value.
        lockReleased = m.group(1);
        if (lockReleased == null)
            return answers;

        lockReleased = CmdPortKnownCmdKeysIntelle.LockReleased.key();
        lockParam = m.group(2);
        if (lockParam == null || lockReleased == null)
            return answers;

        answers.add(lockReleased, lockParam);
        return answers;
    }

    /**
     * Maps the concrete response constant to an answer key, for example LockAllowBorrowedReturned
     * to the LockAllowBorrowReturned key, and stores group 2 as the value. Group 1 must be present
     * but is not stored.
     */
    private ParserAnswer<CmdPortCmdType> parseLockAllowResponse(CmdPortCmdType type, String response){
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        CmdPortResponses responseType = type.responses().extractResponseFromString(response);
        Matcher m = responseType.pattern().matcher(response);
        if (!m.find())
            return answers;

        String allowType = null;
        String action = null;
        String lockParam = null;

        switch (responseType){
            case LockAllowBorrow:       allowType = CmdPortKnownCmdKeysIntelle.LockAllowBorrowSuccess.key();
                                        break;
            case LockAllowBorrowed:     allowType = CmdPortKnownCmdKeysIntelle.LockAllowBorrowed.key();
                                        break;
            case LockAllowBorrowedReturned:  allowType = CmdPortKnownCmdKeysIntelle.LockAllowBorrowReturned.key();
                                        break;
            case LockAllowTransfer:     allowType = CmdPortKnownCmdKeysIntelle.LockAllowTransferSuccess.key();
                                        break;
            case LockAllowTransferred:  allowType = CmdPortKnownCmdKeysIntelle.LockAllowTransferred.key();
                                        break;
        }

        // The pattern must have exactly two groups, or nothing is recorded.
        if (m.groupCount() != 2)
            return answers;

        action = m.group(1);
        lockParam = m.group(2);
        if (lockParam == null || action == null)
            return answers;

        answers.add(allowType, lockParam);
        return answers;
    }

    /**
     * Needs a pattern with exactly one group, the name; the key depends on which of the four
     * success or refused constants matched.
     */
    private ParserAnswer<CmdPortCmdType> parseLockBorrowTransferResponse(CmdPortCmdType type, String response){
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        CmdPortResponses responseType = type.responses().extractResponseFromString(response);
        Matcher m = responseType.pattern().matcher(response);
        if (!m.find())
            return answers;

        String allowType = null;
        String lockParam = null;

        switch (responseType) {
            case LockBorrowSuccess:     allowType = CmdPortKnownCmdKeysIntelle.LockBorrowSuccess.key();
                                        break;
            case LockBorrowRefused:     allowType = CmdPortKnownCmdKeysIntelle.LockBorrowRefused.key();
                                        break;
            case LockTransferSuccess:   allowType = CmdPortKnownCmdKeysIntelle.LockTransferSuccess.key();
                                        break;
            case LockTransferRefused:   allowType = CmdPortKnownCmdKeysIntelle.LockTransferRefused.key();
                                        break;
        }

        if (m.groupCount() != 1)
            return answers;

        lockParam = m.group(1);
        if (lockParam == null)
            return answers;

        answers.add(allowType, lockParam);
        return answers;
    }

    /**
     * Group 1 names the lock kind: "borrow" and "transfer" map to the LockDisallow keys, and any
     * other text is used unchanged as the key. Group 2 is the value.
     */
    private ParserAnswer<CmdPortCmdType> parseLockDisallowResponse(CmdPortCmdType type, String response) {
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        CmdPortResponses responseType = type.responses().extractResponseFromString(response);
        Matcher m = responseType.pattern().matcher(response);
        if (!m.find())
            return answers;

        String allowType = null;
        String lockParam = null;

        if (m.groupCount() != 2)
            return answers;

        allowType = m.group(1);
        if (allowType == null)
            return answers;

        if ("borrow".equalsIgnoreCase(allowType)) allowType = CmdPortKnownCmdKeysIntelle.LockDisallowBorrow.key();
        else if ("transfer".equalsIgnoreCase(allowType)) allowType = CmdPortKnownCmdKeysIntelle.LockDisallowTransfer.key();

        lockParam = m.group(2);
        if (lockParam == null)
            return answers;

        answers.add(allowType, lockParam);
        return answers;
    }

    /**
     * One cleaned element gives a key with an empty value; two or more give key element 0 and
     * value element 1, with the rest ignored; none gives an empty answer.
     */
    private ParserAnswer<CmdPortCmdType> parseTriggeredResponse(CmdPortCmdType type, String response){
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);

        String[] triggrerd = cleanResponseFromCmdType(type, response);
        if (triggrerd != null && triggrerd.length == 1) {
            answers.add(triggrerd[0].trim(), "");
            return answers;
        }else if (triggrerd == null || triggrerd.length <= 1)
            return answers;

        answers.add(triggrerd[0].trim(), triggrerd[1].trim());
        return answers;
    }

    /**
     * Records the deleted watch as a key with a null value, and only when cleaning gives fewer
     * than two elements; unlike watch add it needs no id.
     */
    private ParserAnswer<CmdPortCmdType> parseWatchDelResponse(CmdPortCmdType type, String response){
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        String[] watch = cleanResponseFromCmdType(type, response);
        if (watch == null || watch.length >= 2)
            return answers;

        answers.add(watch[0].trim(), null);
        return answers;
    }

    /**
     * Needs at least two cleaned elements; element 0 becomes the key and element 1 the value, and
     * any further elements are dropped.
     */
    private ParserAnswer<CmdPortCmdType> parseErrorResponse(CmdPortCmdType type, String response){
        ParserAnswer<CmdPortCmdType> answers = new ParserAnswer<>(type);
        String[] error = cleanResponseFromCmdType(type, response);
        if (error == null || error.length <= 1)
            return answers;

        answers.add(error[0].trim(), error[1].trim());
        return answers;
    }

    /**
     * Feeds fixed sample replies to the lock parsers and prints each answer, with nothing
     * asserted, so results must be checked by eye. Each sample is lowercased before parsing, as
     * parse does, so the printed input shows case the parser never sees.
     */
    protected void lockingTest(){
        System.out.println("\n\n\nLockAddParam".toUpperCase());
        ParserAnswer<CmdPortCmdType> panswer = parseLockAddResponse(CmdPortCmdType.LockAddParam,
                "lock granted w parameter writeMe".toLowerCase());
            System.out.println("Input: " + "lock granted w parameter writeMe");
            System.out.println("Output : " + panswer.answers.toString());
            System.out.println();
        panswer = parseLockAddResponse(CmdPortCmdType.LockAddParam,
                "lock refused rw parameter readwriteMe".toLowerCase());
            System.out.println("Input: " + "lock refused rw parameter readwriteMe");
            System.out.println("Output : " + panswer.answers.toString());
            System.out.println();
        panswer = parseLockAddResponse(CmdPortCmdType.LockAddParam,
                "lock timeout r parameter readMe".toLowerCase());
        System.out.println("Input: " + "lock timeout r parameter readMe");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();
        panswer = parseLockAddResponse(CmdPortCmdType.LockAddParam,
                "lock expired w parameter writeAgain".toLowerCase());
        System.out.println("Input: " + "lock expired w parameter writeAgain");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        System.out.println("\n\n\nLockAddTrigger".toUpperCase());
       panswer = parseLockAddResponse(CmdPortCmdType.LockAddTrigger,
                "lock granted w trigger writeMe".toLowerCase());
        System.out.println("Input: " + "lock granted w trigger speedMeUp");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();
        panswer = parseLockAddResponse(CmdPortCmdType.LockAddTrigger,
                "lock refused rw trigger readwriteMe".toLowerCase());
        System.out.println("Input: " + "lock refused rw trigger readwriteMe");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();
        panswer = parseLockAddResponse(CmdPortCmdType.LockAddTrigger,
                "lock timeout r trigger readMe".toLowerCase());
        System.out.println("Input: " + "lock timeout r trigger readMe");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();
        panswer = parseLockAddResponse(CmdPortCmdType.LockAddTrigger,
                "lock expired w trigger writeAgain".toLowerCase());
        System.out.println("Input: " + "lock expired w trigger writeAgain");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        System.out.println("\n\n\nLockReleaseParam".toUpperCase());
        panswer = parseLockReleasedResponse(CmdPortCmdType.LockReleaseParam,
                "LOCK RELEASED parameter anyMe".toLowerCase());
        System.out.println("Input: " + "LOCK RELEASED parameter anyMe");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        System.out.println("\nLockReleaseTrigger".toUpperCase());
        panswer = parseLockReleasedResponse(CmdPortCmdType.LockReleaseTrigger,
                "LOCK RELEASED trigger anyOther".toLowerCase());
        System.out.println("Input: " + "LOCK RELEASED trigger anyOther");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        // These samples pass LockAllowBorrow as cmdType, but the method picks the key from the
        // response constant that extractResponseFromString finds, so borrowed and returned replies
        // can land on their own keys.
        System.out.println("\n\n\nLockAllowBorrow".toUpperCase());
        panswer = parseLockAllowResponse(CmdPortCmdType.LockAllowBorrow,
                "LOCK ALLOW SUCCESSFUL FOR BORROW borrowSome".toLowerCase());
        System.out.println("Input: " + "LOCK ALLOW SUCCESSFUL FOR BORROW borrowSome");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        panswer = parseLockAllowResponse(CmdPortCmdType.LockAllowBorrow,
                "LOCK BORROWED PARAMETER borrowMe".toLowerCase());
        System.out.println("Input: " + "LOCK BORROWED PARAMETER borrowMe");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        panswer = parseLockAllowResponse(CmdPortCmdType.LockAllowBorrow,
                "LOCK RETURNED PARAMETER borrowAny".toLowerCase());
        System.out.println("Input: " + "LOCK RETURNED PARAMETER borrowAny");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        System.out.println("\n\n\nLockAllowTransfer".toUpperCase());
        panswer = parseLockAllowResponse(CmdPortCmdType.LockAllowTransfer,
                "LOCK ALLOW SUCCESSFUL FOR TRANSFER transferAny".toLowerCase());
        System.out.println("Input: " + "LOCK ALLOW SUCCESSFUL FOR TRANSFER transferAny");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        panswer = parseLockAllowResponse(CmdPortCmdType.LockAllowTransfer,
                "LOCK TRANSFERED PARAMETER transferred".toLowerCase());
        System.out.println("Input: " + "LOCK TRANSFERRED PARAMETER transferred");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        System.out.println("\n\n\nLockBorrow".toUpperCase());
        panswer = parseLockBorrowTransferResponse(CmdPortCmdType.LockBorrow,
                "LOCK BORROW REFUSED PARAMETER borrowerRefused".toLowerCase());
        System.out.println("Input: " + "LOCK BORROW REFUSED PARAMETER borrowerRefused");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        panswer = parseLockBorrowTransferResponse(CmdPortCmdType.LockBorrow,
                "LOCK BORROWED PARAMETER hasBorrowed".toLowerCase());
        System.out.println("Input: " + "LOCK BORROWED PARAMETER hasBorrowed");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        System.out.println("\n\n\nLockTransfer".toUpperCase());
        panswer = parseLockBorrowTransferResponse(CmdPortCmdType.LockTransfer,
                "LOCK TRANSFER REFUSED PARAMETER transferRefused".toLowerCase());
        System.out.println("Input: " + "LOCK TRANSFER REFUSED PARAMETER transferRefused");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        panswer = parseLockBorrowTransferResponse(CmdPortCmdType.LockTransfer,
                "LOCK TRANSFERED PARAMETER hasTransferred FOR".toLowerCase());
        System.out.println("Input: " + "LOCK TRANSFERED PARAMETER hasTransferred");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        System.out.println("\n\n\nLockDisallowBorrow".toUpperCase());
        panswer = parseLockDisallowResponse(CmdPortCmdType.LockDisallowBorrow,
                "LOCK FORBID SUCCESSFUL FOR BORROW disallowBorrow".toLowerCase());
        System.out.println("Input: " + "LOCK FORBID SUCCESSFUL FOR BORROW disallowBorrow");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        System.out.println("\nLockDisallowTransfer".toUpperCase());
        panswer = parseLockDisallowResponse(CmdPortCmdType.LockDisallowTransfer,
                "LOCK FORBID SUCCESSFUL FOR TRANSFER disallowTransfer".toLowerCase());
        System.out.println("Input: " + "LOCK FORBID SUCCESSFUL FOR TRANSFER disallowTransfer");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        // Error samples go straight to parseErrorResponse, bypassing parse and its type detection.
        System.out.println("\nErrorLockTransfer".toUpperCase());
        panswer = parseErrorResponse(CmdPortCmdType.Error,
                "ERROR LOCK ALLOW TRANSFER for PARAMETER errorParam".toLowerCase());
        System.out.println("Input: " + "ERROR LOCK ALLOW TRANSFER for PARAMETER errorParam");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();

        panswer = parseErrorResponse(CmdPortCmdType.Error,
                "ERROR LOCK ALLOW TRANSFER for TRIGGER errorTrigger".toLowerCase());
        System.out.println("Input: " + "ERROR LOCK ALLOW TRANSFER for TRIGGER errorTrigger");
        System.out.println("Output : " + panswer.answers.toString());
        System.out.println();
    }

    /**
     * Runs the manual lock checks on a parser built with no setup.
     */
    public static void main(String[] args){
        CmdPortParserIntelle parser = new CmdPortParserIntelle();

        parser.lockingTest();
    }
}
