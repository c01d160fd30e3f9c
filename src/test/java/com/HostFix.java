package com;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;

/*
 * MicroEmulator 2.0.4 finds a MIDlet's resources through the MIDlet of the calling thread. A
 * thread the MIDlet starts in its constructor has none, and on Java 9 and later the host's
 * fallback finds nothing. Making that lookup inheritable gives such threads their MIDlet.
 */
public final class HostFix
{
    /* Start MicroEmulator's window with the fix: the README's start command */
    public static void main(String[] args)
    {
        inheritMIDletContext();
        org.microemu.app.Main.main(args);
    }

    static void inheritMIDletContext()
    {
        try
        {
            // This replaces the private static ThreadLocal of MIDletBridge with an inheritable
            // one; threads created afterwards start with their parent's MIDlet.
            Field field = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
            field.setAccessible(true);
            field.set(null, new InheritableThreadLocal());
        }
        catch (Exception e)
        {
            // Any reflection failure stops the run rather than letting it go on without the fix.
            throw new IllegalStateException(e.toString());
        }
    }
}
