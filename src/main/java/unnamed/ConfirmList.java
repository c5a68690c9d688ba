/*
 * Implicit-choice list with an OK-type confirm command and a BACK-type back command, both public
 * so a listener can tell them apart.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

// List with confirm and back commands
public final class ConfirmList extends List {

	public Command confirmCommand;
	public Command backCommand;

	public ConfirmList(String title, String[] items, Image images[]) {
		super(title, List.IMPLICIT, items, images);
		// Priority 1 ranks confirm ahead of back.
		confirmCommand = new Command("确认", Command.OK, 1);
		backCommand = new Command("返回", Command.BACK, 2);

		addCommand(confirmCommand);
		addCommand(backCommand);
	}
}
