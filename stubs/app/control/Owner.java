package app.control;

/** Stand-in for the owner of a switch's controller (BooleanDispatchTask kind 1). */
public class Owner {
    public Controller controller;
}
