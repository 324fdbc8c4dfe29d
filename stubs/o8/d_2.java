// Stand-in for the crash-reporting library's reset task (the library is not identified, so not
// served here): the app's subclass says in k() what to clear.
package o8;

public abstract class d_2 {

    public abstract void k();
}
