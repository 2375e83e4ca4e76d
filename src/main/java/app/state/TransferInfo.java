/*
 * Serializable value holding a contact's id, name, phone number and connection flag. Equality and
 * hashing both cover all four fields, so instances act consistently as set members or map keys.
 */
package app.state;

import java.io.Serializable;

public class TransferInfo implements Serializable {

    private int contactId;
    private String name;
    private String phoneNumber;
    private boolean connected;

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getName() {
        return name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Equal only when contact id, connection flag, name and phone number all match; a null name
     * or phone number equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test also rejects null, and it lets instances of a subclass compare as
        // equal.
        if (!(o instanceof TransferInfo)) return false;

        TransferInfo that = (TransferInfo) o;

        if (getContactId() != that.getContactId()) return false;

        if (isConnected() != that.isConnected()) return false;
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null)
            return false;
        return getPhoneNumber() != null ? getPhoneNumber().equals(that.getPhoneNumber()) : that.getPhoneNumber() == null;

    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the multiply-by-31 scheme, so equal objects
        // hash alike. For example, id 0 with null name and phone and connected true gives
        // ((0*31+0)*31+0)*31+1 = 1.
        int result = getContactId();
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getPhoneNumber() != null ? getPhoneNumber().hashCode() : 0);
        result = 31 * result + (isConnected() ? 1 : 0);
        return result;
    }
}
