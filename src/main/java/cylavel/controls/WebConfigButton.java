package cylavel.controls;

import javax.swing.JButton;

import cylavel.basics.WebConfigGuiDefaults;

/**
 * Button that does <i>not</i> carry values, just an URL on which a webbrowser
 * will be called to handle the GET request
 */
public class WebConfigButton extends JButton {

  /**
   * The URL to call when button is pressed.
   */
  private String url;

  /**
   * Constructor: Set button text.
   *
   * @param text Button text
   */
  public WebConfigButton(String text) {
    // Only the caption is set here; the URL stays null until setUrl is called, so getUrl can
    // return null.
    super(text);

    setFont(WebConfigGuiDefaults.BUTTON_FONT);
    setMargin(WebConfigGuiDefaults.BUTTON_MARGIN);
  }

  /**
   * Set URL that will be opened in a webbrowser when the button is pressed.
   *
   * @param url URL of the operation to execute
   */
  public void setUrl(String url) {
    // The URL is stored as given, with no check that it is well formed or non-null.
    this.url = url;
  }

  /**
   * Get current url to open.
   *
   * @return current URL
   */
  public String getUrl() {
    return url;
  }
}
