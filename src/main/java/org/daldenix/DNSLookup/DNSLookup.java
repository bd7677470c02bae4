package org.daldenix.DNSLookup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * DNSLookup is a swing application.
 * The initialize() method builds the GUI and is called by the constructor.
 * 
 */
public class DNSLookup extends JFrame {

  private static String VERSION = "1.2";
  
  /* Debug flag set by command line parm -d */
  private static boolean DEBUG = false;
  
  // Logger for debugging
  private static Logger logger = Logger.getLogger("org.daldenix.DNSLookup.DNSLookup");

  private JPanel jContentPane = null;
  private JMenuBar jJMenuBar = null;
  private JMenu jMenuFile = null;
  private JMenuItem jMenuItemExit = null;
  private JLabel jLabelHostname = null;
  private JTextField jTextFieldHostname = null;
  private JLabel jLabelAddress = null;
  private JTextField jTextFieldAddress = null;
  private JLabel jLabelResponseTime = null;
  private JTextField jTextFieldResponseTime = null;
  private JButton jButtonSubmit = null;
  
  /**
   * This is a main application routine that handles some basic command-line
   * parms and then runs the application.
   * 
   * @param args the command line parameters
   */
  public static void main(String[] args) {
    
    try {
      // Arguments not starting with "-" are ignored. Both -h and unknown options go to usage(),
      // which exits the JVM with status 0, so the returns after it are never reached.
      for (int i = 0, n = args.length; i < n; i++) {
        if (args[i].startsWith("-")) {
          if (args[i].equals("-h")) {
            usage();
            return;
          } else if (args[i].equals("-d")) {
            DEBUG = true;
          } else {
            usage();
            return;
          }
        }
      }
    } 
    catch (Exception e) {
      System.out.println(e);
      usage();
    }

    new DNSLookup();
  }
  
  /**
   * Print the command line options and exit
   */
  public static void usage() {
    System.err.println("Usage: org.daldenix.DNSLookup.DNSLookup [-h] [-d]");
    System.err.println("Where:");
    System.err.println("  -h           = help, prints this message");
    System.err.println("  -d           = debug");
    System.exit(0);
  }
  
  /**
   * This is the constructor.
   */
  public DNSLookup() {
    // This runs before initialize() sets the logger level, so it follows the logger's inherited
    // level rather than the -d flag.
    logger.log(Level.INFO, new StringBuffer("DNSLookup() version ").append(VERSION).toString());
    initialize();
  
    // now show the frame
    show();
  }

  /**
   * This method initializes GUI
   */
  private void initialize() {
    
    // With -d, INFO messages from this logger are emitted. Otherwise only WARNING and above are
    // emitted.
    if (DEBUG) {
      logger.setLevel(Level.INFO);
    } else {
      logger.setLevel(Level.WARNING);
    }
    
    logger.log(Level.INFO, "initialize()");
    
    // The text fields end at x = 155 + 128 = 283, which matches the menu bar width and fits inside
    // the 300-pixel frame.
    setSize(300, 200);
    setContentPane(getJContentPane());
    setTitle(new StringBuffer("DNSLookup v").append(VERSION).toString());
    
    // handle the close event
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window ends the whole JVM, just like File > Exit does.
        System.exit(0);
      }
    });
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    logger.log(Level.INFO, "getJContentPane()");
    // Each getter creates its component once and then returns the same instance, so the content
    // pane is built only on the first call.
    if (jContentPane == null) {
      jContentPane = new JPanel();
      // With a null layout, every component is placed only by its setBounds call. The menu bar
      // sits at the top as an ordinary component, 15 pixels high, and the rows start at y=20 below
      // it.
      jContentPane.setLayout(null);
      jContentPane.add(getJJMenuBar(), null);
      jContentPane.add(getJLabelHostname(), null);
      jContentPane.add(getJTextFieldHostname(), null);
      jContentPane.add(getJLabelAddress(), null);
      jContentPane.add(getJTextFieldAddress(), null);
      jContentPane.add(getJLabelResponseTime(), null);
      jContentPane.add(getJTextFieldResponseTime(), null);
      // getJButtonSubmit() must run before setDefaultButton, because the next statement reads the
      // jButtonSubmit field directly.
      jContentPane.add(getJButtonSubmit(), null);
      
      // Set up the submit button to be the default button
      // (so when we press the Return key in a text field
      // it will activate the Submit button)
      getRootPane().setDefaultButton(jButtonSubmit);
    }
    return jContentPane;
  }

  /**
   * This method initializes jJMenuBar
   * 
   * @return javax.swing.JMenuBar
   */
  private JMenuBar getJJMenuBar() {
    if (jJMenuBar == null) {
      jJMenuBar = new JMenuBar();
      jJMenuBar.add(getJMenuFile());
      jJMenuBar.setSize(283, 15);
    }
    return jJMenuBar;
  }

  /**
   * This method initializes jMenuFile
   * 
   * @return javax.swing.JMenu
   */
  private JMenu getJMenuFile() {
    if (jMenuFile == null) {
      jMenuFile = new JMenu();
      jMenuFile.add(getJMenuItemExit());
      jMenuFile.setText("File");
    }
    return jMenuFile;
  }

  /**
   * This method initializes jMenuItemExit
   * 
   * @return javax.swing.JMenuItem
   */
  private JMenuItem getJMenuItemExit() {
    if (jMenuItemExit == null) {
      jMenuItemExit = new JMenuItem();
      jMenuItemExit.setText("Exit");
      jMenuItemExit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.exit(0);
        }
      });
    }
    return jMenuItemExit;
  }

  /**
   * This method initializes jLabelHostname
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getJLabelHostname() {
    if (jLabelHostname == null) {
      jLabelHostname = new JLabel();
      jLabelHostname.setBounds(5, 20, 146, 20);
      jLabelHostname.setText("Hostname  or IP Address");
    }
    return jLabelHostname;
  }

  /**
   * This method initializes jTextFieldHostname
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getJTextFieldHostname() {
    if (jTextFieldHostname == null) {
      jTextFieldHostname = new JTextField();
      jTextFieldHostname.setBounds(155, 20, 128, 20);
    }
    return jTextFieldHostname;
  }

  /**
   * This method initializes jLabelAddress
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getJLabelAddress() {
    if (jLabelAddress == null) {
      jLabelAddress = new JLabel();
      jLabelAddress.setBounds(5, 45, 66, 20);
      jLabelAddress.setText("IP Address");
    }
    return jLabelAddress;
  }

  /**
   * This method initializes jTextFieldAddress
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getJTextFieldAddress() {
    if (jTextFieldAddress == null) {
      jTextFieldAddress = new JTextField();
      jTextFieldAddress.setBounds(155, 43, 128, 20);
      jTextFieldAddress.setEditable(false);
    }
    return jTextFieldAddress;
  }

  /**
   * This method initializes jLabelResponseTime
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getJLabelResponseTime() {
    if (jLabelResponseTime == null) {
      jLabelResponseTime = new JLabel();
      jLabelResponseTime.setBounds(5, 70, 123, 20);
      jLabelResponseTime.setText("Response Time (ms)");
    }
    return jLabelResponseTime;
  }

  /**
   * This method initializes jTextFieldResponseTime
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getJTextFieldResponseTime() {
    if (jTextFieldResponseTime == null) {
      jTextFieldResponseTime = new JTextField();
      jTextFieldResponseTime.setBounds(155, 70, 128, 20);
      jTextFieldResponseTime.setEditable(false);
    }
    return jTextFieldResponseTime;
  }

  /**
   * This method initializes jButtonSubmit
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonSubmit() {
    if (jButtonSubmit == null) {
      jButtonSubmit = new JButton();
      jButtonSubmit.setBounds(96, 119, 77, 24);
      jButtonSubmit.setText("Submit");
      jButtonSubmit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          submitRequest(e);
        }
      });
    }
    return jButtonSubmit;
  }

  /**
   * Event routine to initiate the DNS lookup
   * 
   * @param evt not used
   */
  private void submitRequest(ActionEvent evt) {

    // First capture the start time so that we can
    // compute the total response time
    Date StartDate = new Date();
    // The timing covers the whole lookup. The handler runs on the Swing event thread, so the
    // window does not repaint until getByName returns.
    long StartTime = StartDate.getTime();

    // Allocate room for the octets in the address
    int[] octets = new int[4];

    // Get the hostname (if we have one)
    String hostname = jTextFieldHostname.getText();
    logger.log(Level.INFO, new StringBuffer("hostname=").append(hostname).toString());
    logger.log(Level.INFO, new StringBuffer("hostname length=").append(hostname.length()).toString());
    // An empty hostname field skips the name lookup and falls through to the branch that reads the
    // address field instead.
    if (hostname.length() >= 1) {
      try {
        InetAddress inet = InetAddress.getByName(hostname);
        byte bytes[] = inet.getAddress();
        // Masking with 0xff turns each signed byte into its unsigned octet value, e.g. byte -64
        // becomes 192. An IPv4 address is shown from its four octets in dotted-quad form; an IPv6
        // address has sixteen bytes and is shown in its own colon form.
        for (int i = 0; i < 4; i++) {
          octets[i] = bytes[i] & 0xff;
        }
        jTextFieldAddress.setText(bytes.length != 4 ? inet.getHostAddress() :
            new StringBuffer(String.valueOf(octets[0])).append(".").append(octets[1]).append(".")
                .append(octets[2]).append(".").append(octets[3]).toString());
      } catch (UnknownHostException ex) {
        jTextFieldAddress.setText("Unknown Host");
        // Returning here leaves the response-time field holding the value from the previous
        // lookup.
        return;
      }
    } else {
      // If we have an address, grab that instead
      try {
        // The dotted-quad text becomes its octets. Text that is not an address, such as an empty
        // field or "Unknown Host", is reported as "Unknown Address".
        String addressParts[] = jTextFieldAddress.getText().split("\\.");
        byte bytes[] = new byte[addressParts.length];
        for (int i = 0; i < addressParts.length; i++) {
          bytes[i] = (byte) Integer.parseInt(addressParts[i]);
        }
        jTextFieldHostname.setText(InetAddress.getByAddress(bytes).getHostName());
      } catch (UnknownHostException | NumberFormatException ex) {
        jTextFieldHostname.setText("Unknown Address");
        return;
      }
    }

    // Capture the stop time and compute the response time
    Date StopDate = new Date();
    long StopTime = StopDate.getTime();
    // This is the elapsed wall-clock time in milliseconds, e.g. a start of 1000 and a stop of 1042
    // gives 42.
    long ResponseTime = StopTime - StartTime;
    jTextFieldResponseTime.setText(String.valueOf(ResponseTime));
  }
}

// EOF
