/*
 * Tests drive the lookup window that DNSLookup.main opens, working only through its Swing
 * components and always touching them on the event dispatch thread via onEdt. open() starts the
 * program and records the newest frame so the @After method can dispose it; find(), field() and
 * submit() locate children of the content pane and press Submit. exitStatus() installs ExitTrap
 * around a call so that System.exit becomes a catchable exception whose status the test can
 * assert.
 */
package org.daldenix.DNSLookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the window that DNSLookup.main() opens. Names resolve from src/test/resources/hosts
 * (see pom.xml), so no DNS server is contacted.
 */
public class DNSLookupTest {

  /** Turns System.exit into a SecurityException and keeps the status it was called with. */
  static class ExitTrap extends SecurityManager {
    /**
     * Stays null when nothing calls System.exit, so exitStatus then returns null.
     */
    Integer status;

    /**
     * The empty body permits every other operation, so only exit is intercepted and exitStatus can
     * still remove the manager afterwards.
     */
    public void checkPermission(Permission perm) {
    }

    public void checkExit(int status) {
      // Recorded before throwing, because the exception unwinds main or the EDT task and the
      // status would otherwise be lost.
      this.status = status;
      throw new SecurityException("exit " + status);
    }
  }

  private final List<JFrame> frames = new ArrayList<JFrame>();

  @After
  public void disposeFrames() {
    for (JFrame frame : frames) {
      // Disposal runs on the EDT, like every other component access in these tests.
      onEdt(frame::dispose);
    }
  }

  private static void onEdt(Runnable r) {
    try {
      // invokeAndWait blocks until r finishes, so assertions made afterwards see the state r left
      // behind.
      SwingUtilities.invokeAndWait(r);
    } catch (InvocationTargetException e) {
      // An exception thrown inside r, including ExitTrap's SecurityException, reaches the test
      // thread as a RuntimeException.
      throw new RuntimeException(e.getCause());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Starts the program as a user does and returns the window it opened. */
  private JFrame open(String... args) {
    DNSLookup.main(args);
    Frame[] all = Frame.getFrames();
    // The window main just opened is taken to be the last entry of Frame.getFrames.
    JFrame frame = (JFrame) all[all.length - 1];
    frames.add(frame);
    return frame;
  }

  private static <T> List<T> find(JFrame frame, Class<T> type) {
    List<T> found = new ArrayList<T>();
    // Only direct children of the content pane are searched, in the order they were added, which
    // gives field() its indices.
    for (Component c : frame.getContentPane().getComponents()) {
      if (type.isInstance(c)) {
        found.add(type.cast(c));
      }
    }
    return found;
  }

  /** 0: hostname, 1: address, 2: response time */
  private static JTextField field(JFrame frame, int index) {
    return find(frame, JTextField.class).get(index);
  }

  private static void submit(JFrame frame, String hostname) {
    // Text and click share one EDT task, so the result fields are already updated when submit
    // returns.
    onEdt(() -> {
      field(frame, 0).setText(hostname);
      find(frame, JButton.class).get(0).doClick();
    });
  }

  private static Integer exitStatus(Runnable r) {
    ExitTrap trap = new ExitTrap();
    System.setSecurityManager(trap);
    try {
      // System.exit surfaces here either directly from main or wrapped by onEdt; both are
      // RuntimeExceptions.
      r.run();
    } catch (RuntimeException e) {
      // System.exit was turned into an exception
    } finally {
      System.setSecurityManager(null);
    }
    return trap.status;
  }

  @Test
  public void startOpensTheWindow() {
    JFrame frame = open();
    assertEquals("DNSLookup v1.2", frame.getTitle());
    assertTrue(frame.isShowing());
    JMenuBar menuBar = find(frame, JMenuBar.class).get(0);
    assertEquals("File", menuBar.getMenu(0).getText());
    assertEquals("Exit", menuBar.getMenu(0).getItem(0).getText());
    assertEquals(3, find(frame, JTextField.class).size());
    assertEquals("Submit", find(frame, JButton.class).get(0).getText());
  }

  @Test
  public void lookupShowsAddressAndResponseTime() {
    JFrame frame = open();
    submit(frame, "localhost");
    assertEquals("127.0.0.1", field(frame, 1).getText());
    // The response time is shown as bare digits, e.g. "3".
    assertTrue(field(frame, 2).getText().matches("\\d+"));

    // Enter in the hostname field presses Submit, the default button
    JTextField hostname = field(frame, 0);
    onEdt(() -> {
      hostname.setText("127.0.0.2");
      // Enter is sent as a press and release pair on the EDT, as a real keystroke would be.
      for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
        hostname.dispatchEvent(new KeyEvent(hostname, id, System.currentTimeMillis(), 0,
            KeyEvent.VK_ENTER, '\n'));
      }
    });
    assertEquals("127.0.0.2", field(frame, 1).getText());

    submit(frame, "::1");
    // The IPv6 loopback is shown in its uncompressed form.
    assertEquals("0:0:0:0:0:0:0:1", field(frame, 1).getText());
  }

  @Test
  public void reverseLookupGivesTheHostName() {
    JFrame frame = open();
    submit(frame, "localhost");
    // The time field is cleared so that the digits checked below come from the reverse lookup, not
    // the earlier forward one.
    onEdt(() -> field(frame, 2).setText(""));
    submit(frame, "");
    assertEquals("localhost", field(frame, 0).getText());
    assertTrue(field(frame, 2).getText().matches("\\d+"));
  }

  @Test
  public void unknownHostAndEmptyAddressAreReported() {
    JFrame frame = open();
    // In a fresh window the address field is empty, so the reverse lookup has nothing to resolve.
    submit(frame, "");
    assertEquals("Unknown Address", field(frame, 0).getText());

    submit(frame, "no-such-host.invalid");
    assertEquals("Unknown Host", field(frame, 1).getText());
    // The "Unknown Host" text left in the address field is not resolved as an address.
    submit(frame, "");
    assertEquals("Unknown Address", field(frame, 0).getText());
  }

  @Test
  public void helpAndUnknownOptionPrintUsageAndExit() {
    PrintStream err = System.err;
    // Both -h and an unrecognised option are expected to print usage and exit with 0.
    for (String option : new String[] {"-h", "-x"}) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      System.setErr(new PrintStream(out, true));
      try {
        assertEquals(Integer.valueOf(0), exitStatus(() -> DNSLookup.main(new String[] {option})));
      } finally {
        // stderr is restored before the usage assertion runs, so a failure is reported on the real
        // stream.
        System.setErr(err);
      }
      assertTrue(out.toString().contains("Usage: org.daldenix.DNSLookup.DNSLookup [-h] [-d]"));
    }
  }

  @Test
  public void debugOptionLogsTheLookup() {
    List<String> messages = new ArrayList<String>();
    Handler handler = new Handler() {
      public void publish(LogRecord record) {
        messages.add(record.getMessage());
      }

      public void flush() {
      }

      public void close() {
      }
    };
    // Records logged to this logger are collected by the handler.
    Logger logger = Logger.getLogger("org.daldenix.DNSLookup.DNSLookup");
    logger.addHandler(handler);
    try {
      submit(open(), "localhost");
      // Without -d the lookup logs no hostname message.
      assertFalse(messages.contains("hostname=localhost"));
      submit(open("-d"), "localhost");
      assertTrue(messages.contains("hostname=localhost"));
    } finally {
      logger.removeHandler(handler);
    }
  }

  @Test
  public void exitMenuAndClosingTheWindowEndWithStatusZero() {
    JFrame frame = open();
    JMenuBar menuBar = find(frame, JMenuBar.class).get(0);
    // Item 0 of the first menu is Exit; the SecurityException it causes reaches exitStatus wrapped
    // by onEdt.
    assertEquals(Integer.valueOf(0), exitStatus(() -> onEdt(menuBar.getMenu(0).getItem(0)::doClick)));
    // WINDOW_CLOSING is dispatched directly, as pressing the title bar's close button would do.
    assertEquals(Integer.valueOf(0), exitStatus(() -> onEdt(
        () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)))));
  }
}
