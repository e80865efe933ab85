package com.j3d.comm.cmdPort.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle;
import com.j3d.comm.cmdPort.helpers.ParserAnswer;
import org.junit.jupiter.api.Test;

/** Command-port answer lines turned into key/value answers. */
class CmdPortParserIntelleTest {

    @Test
    void uploadFinishedIsStoredUnderTheFinishedKey() throws Exception {
        // the putfile reply patterns take the state word right after the id
        ParserAnswer<?> answer = new CmdPortParserIntelle().parse("PUTFILE #3FINISHED lut.txt 1024");

        assertEquals(CmdPortKnownCmdKeysIntelle.PutBinaryPortFileFinished.key(), answer.answers.get(0).cmd);
    }
}
