/*
 * A checked exception for a wrong password, whose message is always "Wrong password".
 */
package app.archive;

public final class WrongPasswordException extends Exception {
    public WrongPasswordException() {
        super("Wrong password");
    }
}
