package ru.quatero.leader.providers;

/**
 * A visitor's answer to one anket field (table VisitorAvals, one row per cart and anket).
 */
public class VisitorAval {
    int mAnketId;
    int mCartId;
    String mValue;
    String mValueOther;

    public VisitorAval() {
    }

    public void setAnketId(int anketId) { mAnketId = anketId; }

    public void setCartId(int cartId) { mCartId = cartId; }

    public void setValue(String value) { mValue = value; }

    public void setValueOther(String valueOther) { mValueOther = valueOther; }

    /**
     * Called by the converter once every field is set. An answer derives nothing from its
     * fields.
     */
    public void activate() {
    }
}
