/*
 * Edits a host address string in a workbench field editor built around one text field. The
 * constructor links the field's edits to setModified and actionPerformed. It also links the
 * field's focus, key and mouse events to hidden actions, whose do-methods refire them with this
 * editor as source. The inner Controller checks IPv4 text while the user types. doLoadValue copies
 * the loaded string into the field, and doSaveValue parses the text again, drops leading zeros in
 * each group, and either returns the normalized BString or throws CannotSaveException so the save
 * is refused.
 */
package com.branonor.smartRoomUtilities.ui;

import com.tridium.ui.util.ValidatingTextController;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.event.BMouseWheelEvent;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

@NiagaraType
public class BIpHostFE
    extends  BWbFieldEditor      
{

////////////////////////////////////////////////////////////////
// Events
////////////////////////////////////////////////////////////////

  // hidden actions that re-fire the text field's events from this editor
  public static final Action propagateFocusEvent = newAction(Flags.HIDDEN, new BFocusEvent(), null);

  /**
   * Niagara dispatches this invoke to doPropagateFocusEvent below; the key and mouse pairs follow
   * the same pattern.
   */
  public void propagateFocusEvent(BFocusEvent parameter)
  {
    invoke(propagateFocusEvent, parameter, null);
  }

  public static final Action propagateKeyEvent = newAction(Flags.HIDDEN, new BKeyEvent(), null);

  public void propagateKeyEvent(BKeyEvent parameter)
  {
    invoke(propagateKeyEvent, parameter, null);
  }

  public static final Action propagateMouseEvent = newAction(Flags.HIDDEN, new BMouseEvent(), null);

  public void propagateMouseEvent(BMouseEvent parameter)
  {
    invoke(propagateMouseEvent, parameter, null);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIpHostFE.class);

  public BIpHostFE()
  {
    // Installs the inner Controller so text typed into the field is checked by its valid method.
    field.setController(new Controller());

    // set up field editor
    linkTo("lk0", field, BTextField.textModified, setModified);
    // Forwarding textModified to setModified marks the editor as changed so a save is offered;
    // actionPerformed is passed on as this editor's own action.
    linkTo("lk1", field, BTextField.actionPerformed, actionPerformed);

    // control events
    linkTo("lk2", field, BTextField.focusEvent, propagateFocusEvent);
    linkTo("lk3", field, BTextField.keyEvent, propagateKeyEvent);
    linkTo("lk4", field, BTextField.mouseEvent, propagateMouseEvent);

    setContent(field);
  }                    

  /**
   * Load the editor with a new object to edit.
   */
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    // Assumes the loaded value is a BString; any other type fails the cast with
    // ClassCastException.
    BString host = (BString) value;
    field.setText(host.toString());
  }

  /**
   * Save the value entered in user-view
   */
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {

    String s = field.getText();
    StringBuilder result = new StringBuilder();
    int octetStartIndex = 0;

    // Blank or whitespace-only text saves as the default string instead of being parsed as an
    // address.
    if (s.trim().length() == 0) {
      return BString.DEFAULT;
    }

    if (isIpv6)
    {
      short colons = 0, width = 0;

      // A second "::" would leave it undecidable how many zero groups each one stands for, so it
      // is refused.
      if (s.indexOf("::") != s.lastIndexOf("::")) {
        throw new CannotSaveException("improper IPv6 address format: ambiguous expansion");
      }

      for (short idx = 0; idx < s.length(); ++idx)
      {
        char c = s.charAt(idx);

        if (c == ':')
        {
          if (colons >= 7) {
            throw new CannotSaveException("improper IPv6 address format: too many colons");
          }

          // width is zero when two colons are adjacent, so a "::" passes through as two colons
          // with no group between. Example: "0db8::0001" appends "db8:" then ":" then "1", saving
          // "db8::1".
          if (width > 0) {
            // remove leading zeros
            result.append(Integer.toHexString(Integer.parseInt(s.substring(octetStartIndex, idx), 16)));
          }

          result.append(':');
          width = 0;
          ++colons;
        }
        else if (HEX.indexOf(c) != -1)
        {
          if (width == 0) {
            octetStartIndex = idx;
          }
          // Each group holds at most four hex digits; a fifth raises the error before it is
          // counted.
          if (width >= 4) {
            throw new CannotSaveException("improper IPv6 address format: exceeded field width");
          }

          ++width;
        }
        else {
          throw new CannotSaveException("improper IPv6 address format: illegal character");
        }
      } // for

      // remove leading zeros
      if (width > 0) {
        // The final group has no colon after it, so it is flushed here once the loop ends.
        result.append(Integer.toHexString(Integer.parseInt(s.substring(octetStartIndex, s.length()), 16)));
      }

      // At least two colons are required, and without "::" the address needs all seven colons,
      // that is eight groups.
      if (colons < 2 || (result.indexOf("::") == -1 && colons < 7))
      {
        throw new CannotSaveException("improper IPv6 address format: not enough colons or trailing colon");
      }
    }
    else
    {
      // digit counts the digits in the current octet and quartetValue accumulates its value; both
      // reset at each dot.
      int dots = 0, digit = 0, quartetValue = 0;

      for (int i = 0; i < s.length(); ++i)
      {
        char c = s.charAt(i);

        if (c == '.')
        {
          // A dot is refused at the start, directly after another dot, or as a fourth dot.
          if (digit == 0 || dots >= 3){
            throw new CannotSaveException("improper IPv4 address format: leading dot, double dot, or too many dots");
          }

          //Remove leading zeros
          result.append(Integer.parseInt(s.substring(octetStartIndex, i)));
          result.append('.');
          digit = 0;
          quartetValue = 0;
          ++dots;
        }
        else if (Character.isDigit(c))
        {
          if (digit == 0) {
            octetStartIndex = i;
          }
          if (digit >= 3) {
            throw new CannotSaveException("improper IPv4 address format: too many digits");
          }

          ++digit;
          quartetValue = quartetValue  * 10 + Character.digit(c, 10);

          // The range test runs after each digit, so "256" fails on its third digit while "255"
          // passes.
          if (quartetValue > 255) {
            throw new CannotSaveException("improper IPv4 address format: value > 255");
          }
        }
        else {
          throw new CannotSaveException("improper IPv4 address format");
        }
      }

      //Remove leading zeros
      if (digit > 0) result.append(Integer.parseInt(s.substring(octetStartIndex, s.length())));

      // Exactly three dots and a non-empty last octet are required, so "1.2.3" and "1.2.3." are
      // both refused.
      if (dots != 3 || digit == 0) {
        throw new CannotSaveException("improper IPv4 address format: too few dots or trailing dot");
      }
    }

    return BString.make(result.toString());
  }

  public void setEnabled(boolean value)
  {
    field.setEditable(value);
  }

  protected void doSetReadonly(boolean readonly)
  {
    // Read-only maps to a non-editable field; the field itself stays in place.
    setEnabled(!readonly);
  }

  public void doPropagateFocusEvent(BFocusEvent evt)
  {
    // Copy the event with this editor as its source so handlers see the editor rather than the
    // embedded field.
    this.fireFocusEvent(new BFocusEvent(evt.getId(), this, evt.isTemporary()));
  }

  public void doPropagateKeyEvent(BKeyEvent evt)
  {
    this.fireKeyEvent(new BKeyEvent(evt.getId(), this, evt.getModifiers(), evt.getKeyCode(), evt.getKeyChar()));
  }

  public void doPropagateMouseEvent(BMouseEvent evt)
  {
    // Wheel events are rebuilt as BMouseWheelEvent so the rotation amount is kept; the plain mouse
    // event constructor has no place for it.
    if (evt instanceof BMouseWheelEvent) {
      this.fireMouseEvent(
          new BMouseWheelEvent(evt.getId(), this, evt.getModifiers(), evt.getX(), evt.getY(), evt.getClickCount(),
              evt.isPopupTrigger(), ((BMouseWheelEvent) evt).getWheelRotation()));
    } else {
      this.fireMouseEvent(new BMouseEvent(evt.getId(), this, evt.getModifiers(), evt.getX(),
          evt.getY(), evt.getClickCount(), evt.isPopupTrigger()));
    }
  }
////////////////////////////////////////////////////////////////
// Inner Classes
////////////////////////////////////////////////////////////////

  private class Controller extends ValidatingTextController {

    /**
     * Applies the same per-octet digit, range and dot checks as the IPv4 save path, but returns
     * false instead of throwing and never checks the total dot count. Partial text such as
     * "192.168" is therefore accepted while typing.
     */
    protected boolean valid(String address) {
      //Empty string is allowed
      if (address.trim().length() == 0) {
        return true;
      }

      int dots = 0, digit = 0, quartetValue = 0;

      for (int i = 0; i < address.length(); ++i)
      {
        char c = address.charAt(i);

        if (c == '.')
        {
          if (digit == 0 || dots >= 3){
            return false;
          }

          digit = 0;
          quartetValue = 0;
          ++dots;
        }
        else if (Character.isDigit(c))
        {
          if (digit >= 3) {
            return false;
          }

          ++digit;
          quartetValue = quartetValue  * 10 + Character.digit(c, 10);

          if (quartetValue > 255) {
            return false;
          }
        }
        else {
          return false;
        }
      }

      // Reaching the end only means no rule was broken so far; a complete four-octet address is
      // enforced by doSaveValue.
      return true;
    }

  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private boolean isIpv6 = false;
  /**
   * The single text field shown as this editor's content, 25 columns wide.
   */
  private BTextField field = new BTextField("", 25);
  /**
   * Accepts both letter cases; groups are parsed in base 16 and rewritten by Integer.toHexString
   * in lowercase.
   */
  private static final String HEX = "0123456789abcdefABCDEF";

}
