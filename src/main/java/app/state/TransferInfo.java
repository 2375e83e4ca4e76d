package app.state;

import java.io.Serializable;

public class TransferInfo implements Serializable {

    private int fileCount;
    private String deviceName;
    private String address;
    private boolean connected;

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Equal only when file count, connection flag, device name and address all match; a null name
     * or address equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TransferInfo)) return false;

        TransferInfo that = (TransferInfo) o;

        if (getFileCount() != that.getFileCount()) return false;

        if (isConnected() != that.isConnected()) return false;
        if (getDeviceName() != null ? !getDeviceName().equals(that.getDeviceName()) : that.getDeviceName() != null)
            return false;
        return getAddress() != null ? getAddress().equals(that.getAddress()) : that.getAddress() == null;

    }

    /**
     * Uses the same four fields as equals, so equal infos hash alike; a null field contributes 0.
     */
    @Override
    public int hashCode() {
        int result = getFileCount();
        result = 31 * result + (getDeviceName() != null ? getDeviceName().hashCode() : 0);
        result = 31 * result + (getAddress() != null ? getAddress().hashCode() : 0);
        result = 31 * result + (isConnected() ? 1 : 0);
        return result;
    }
}
