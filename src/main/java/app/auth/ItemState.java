package app.auth;

/**
 * State of an item: the choice made for it, if any.
 */
public class ItemState {
    private final Choice choice;

    public ItemState(Choice choice) {
        this.choice = choice;
    }

    public Choice getChoice() {
        return choice;
    }

    public static class Choice {
        private final boolean selected;

        public Choice(boolean selected) {
            this.selected = selected;
        }

        public boolean getSelected() {
            return selected;
        }
    }
}
