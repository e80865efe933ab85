/*
 * An error code that matches no category gets a type whose description is the unknown-error text,
 * while -14 falls under the file error category.
 */
package RenleVel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Error categories: each is told apart by its type code. */
class ErrorEnumTest {

    @Test
    void anUnmatchedCodeIsReportedAsUnknownNotAsAFileError() {
        int type = ErrorEnum.getErrorTypeCodeForErrorCode(-12345);
        assertEquals("Unknown error occured", ErrorEnum.getErrorTypeDescriptionForErrTypeCode(type));
        assertEquals("File Error", ErrorEnum.getErrorTypeDescriptionForErrTypeCode(ErrorEnum.getErrorTypeCodeForErrorCode(-14)));
    }
}
