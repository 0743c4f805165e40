/*
 * Keeps an ordered list of buttons with one focused index, stacks them centred in its bounds, and
 * turns newly pressed keys into focus moves or activation. Focus moves wrap around the list and
 * pass over buttons whose selectable flag is false. relayout moves the index onto a selectable
 * button, calls reset on every button and places them again. Activation reports to the listener of
 * each button's owner, which addItem sets to this panel.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FocusPanel extends Container {

  public Vector items; // Vector of Button
  public int index = 0;
  private boolean active = false;

  public FocusPanel() {
    items = new Vector();
  }

  public final void addItem(Button b) {
    items.addElement(b);
    b.owner = this;
  }

  public final Button getSelected() {
    return (Button) items.elementAt(index);
  }

  private void selectPrevious() {
    int i = items.size() << 1;
    Button b;
    do {
      index--;
      while (index < 0) {
        index += items.size();
      }
      while (index > items.size() - 1) {
        index -= items.size();
      }
      b = (Button) items.elementAt(index);
    } while (--i > 0 && !b.selectable);
  }

  private void selectNext() {
    // Twice the item count bounds the steps, so with no selectable button the index ends two laps
    // later where it began; example: three items, index 0, only item 0 selectable, index goes 1,
    // 2, 0 and stops on 0.
    int i = items.size() << 1;
    Button b;

    do {
      index++;
      while (index < 0) {
        index += items.size();
      }
      while (index > items.size() - 1) {
        index -= items.size();
      }
      b = (Button) items.elementAt(index);
    } while (--i > 0 && !b.selectable);
  }

  public final void relayout() {
    Button b;
    int i = 0;
    // Move to the first selectable item at or after the current index
    index--;
    i = items.size() << 1;
    // The index-- above is undone by the first pass, so the current index is tested first, with
    // the same two-lap bound as selectNext.
    do {
      index++;
      while (index < 0) {
        index += items.size();
      }
      while (index > items.size() - 1) {
        index -= items.size();
      }
      b = (Button) items.elementAt(index);
    } while (--i > 0 && !b.selectable);

    for (i = 0; i < items.size(); i++) {
      b = (Button) items.elementAt(i);
      b.reset();
    }
    layoutItems();
  }

  public final void detachChildren() {
  }

  public final void layoutItems() {
    int i, iNumComponents, h, y, item;

    iNumComponents = items.size();
    h = item = 0;
    for (i = 0; i < iNumComponents; i++) {
      Button button = (Button) items.elementAt(i);
      Rect r = button.bounds;
      h += r.height;
      item++;
    }
    // Spread the remaining height evenly between and around the items
    int mingap = (bounds.height - h) / (item + 1);
    // Example: height 100 and three 20-pixel buttons leave 40, so mingap is 10 and tops fall at
    // 10, 40 and 70; buttons taller in total than the panel give a negative gap and overlap.
    y = mingap;
    for (i = 0; i < iNumComponents; i++) {
      Button b = (Button) items.elementAt(i);
      Rect r = b.bounds;
      r.x = (short) (bounds.x + ((bounds.width - r.width) / 2));
      r.y = (short) (bounds.y + y);
      y += r.height + mingap;
    }
  }

  public final void paint(Graphics g) {
    int i;
    for (i = 0; i < items.size(); i++) {
      Button b = (Button) items.elementAt(i);
      b.paint(g);
    }
  }

  public final boolean handleInput(int state, int numberKey) {
    System.out.println(" BaseScreen.inputState " + Game.keys);
    System.out.println(" BaseScreen.lastInputState " + Game.lastKeys);
    System.out.println(" numberKey " + numberKey);


    // (keys ^ lastKeys) & keys keeps bits set now but not in the previous frame, so a held key
    // acts once; bit 1 is checked before bit 8, which is checked before the 0x8210 group.
    if (((Game.keys ^ Game.lastKeys) & Game.keys & 1) != 0) {
      selectPrevious();
    } else if (((Game.keys ^ Game.lastKeys) & Game.keys & 8) != 0) {
      selectNext();
    } else if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x8210) != 0) {

      System.out.println("execute ");
      Button b = (Button) items.elementAt(index);

      if (b.selectable) {
        b.owner.listener.onActivate(b.owner, b);

        if (b.target != null) {
          b.owner.listener.onOpen(b.target);
        }
      }
    }

    // Reports the input as used for any newly pressed bit in 0x19, which covers bits 1 and 8 and
    // the 0x10 bit of the activation group, whether or not a button was activated.
    if (((Game.keys ^ Game.lastKeys) & Game.keys & 0x19) != 0) {
      return true;
    }
    return false;
  }
}
