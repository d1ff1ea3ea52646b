package adapter;

import android.view.View;

/**
 * The holder {@link ItemAdapter} binds an item with: setText, setTextColor, setVisible and the
 * other setters by view id.
 */
public class ItemHelper extends ItemHolder {

    public ItemHelper(View view) {
        super(view);
    }
}
