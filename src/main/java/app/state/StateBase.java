package app.state;

public abstract class StateBase {
}
