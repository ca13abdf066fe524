/*
 * Checked exception that pairs an integer error code with the usual message and cause. The
 * constants give the codes 0 to 8, and UnknownError is the default.
 */
package cat.gencat.mobi.StopCovid19Cat.core.entities;

public class AppError extends Exception {
    public static final int UnknownError = 0;
    public static final int ParsingAppError = 1;
    public static final int DownloadAppError = 2;
    public static final int NotFoundAppError = 3;
    public static final int InvalidInputAppError = 4;
    public static final int ForbiddenAppError = 5;
    public static final int UnauthorizedAppError = 6;
    public static final int EmailNotVerifiedAppError = 7;
    public static final int InternalServerError = 8;

    /**
     * The code is mutable and never checked, so any int can be stored, including values outside 0
     * to 8.
     */
    private int code;

    /**
     * With no argument the code is UnknownError (0) and there is no message or cause.
     */
    public AppError() {
        this.code = UnknownError;
    }
    public AppError(int code) {
        this.code = code;
    }

    public AppError(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }
    public AppError(int code, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * getCode returns whatever was set last, so a caller can reclassify an error after it has been
     * constructed.
     */
    public void setCode(int code) {
        this.code = code;
    }
}
