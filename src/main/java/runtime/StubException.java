package runtime;

/**
 * Thrown by ParamChecks.throwStub for a member that has no body.
 */
public class StubException extends RuntimeException {
}
