package com.j3d.comm.paramaccess.spc7k;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A lens file as the setup wizard's lens loader reads it before the upload. */
class Spc7000LensInfoTest {

    @TempDir
    Path dir;

    @Test
    void focusNodesOfALensFileGiveTheLut() throws Exception {
        Path file = dir.resolve("test.lens");
        // Each node is "input ; output", and the last node maps input 65535 to 6400.
        Files.writeString(file, "[focus_nodes]\nnode00=0 ; 0\nnode01=32768 ; 6400\nnode02=65535 ; 6400\n");
        Spc7000LensInfo info = new Spc7000LensInfo(5);
        info.loadFromFile(file.toFile());
        // The LUT must return the file's output at the top input node.
        assertEquals(6400, info.getFocusLut().getValue(65535));
    }
}
