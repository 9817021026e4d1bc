/*
 * Form that shows a final score and lets the player type a name, which is read back through
 * getEnteredName once the OK command fires in FMaya.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class NameEntryForm extends Form {

    private StringItem scoreItem;
    private TextField nameField;

    public NameEntryForm(int score) {
        super(Strings.getString(26) + Strings.getString(27));
        scoreItem = new StringItem(Strings.getString(27), "" + score);
        // Pre-filled with string 29 and limited to 7 characters of any input.
        nameField = new TextField(Strings.getString(28), Strings.getString(29), 7, TextField.ANY);
        append(scoreItem);
        append(nameField);
    }

    public final String getEnteredName() {
        return nameField.getString();
    }
}
