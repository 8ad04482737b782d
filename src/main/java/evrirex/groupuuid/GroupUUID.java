/*
 * A Parcelable pair of a package name and a UUID string, which lets GroupUUIDService return it
 * across process boundaries from getGroupUUID.
 */
package evrirex.groupuuid;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupUUID implements Parcelable {
    private String PackegeName = "";
    private String UUID = "";

    /**
     * Reads the fields in the same order writeToParcel writes them, name then UUID. Changing one
     * order without the other swaps the two values.
     */
    protected GroupUUID(Parcel in) {
        PackegeName = in.readString();
        UUID = in.readString();
    }

    public GroupUUID(String pckName, String uuid) {
        this.PackegeName = pckName;
        this.UUID = uuid;
    }

    /**
     * Android uses this factory to rebuild single objects and arrays on the receiving side of a
     * parcel.
     */
    public static final Creator<GroupUUID> CREATOR = new Creator<GroupUUID>() {
        @Override
        public GroupUUID createFromParcel(Parcel in) {
            return new GroupUUID(in);
        }

        @Override
        public GroupUUID[] newArray(int size) {
            return new GroupUUID[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(PackegeName);
        dest.writeString(UUID);
    }

    @Override
    public String toString() {
        return "GroupUUID{" +
                "PackageName='" + PackegeName + '\'' +
                ", UUID=" + UUID +
                '}';
    }

    public String getPackegeName() {
        return PackegeName;
    }

    public String getUUID() {
        return UUID;
    }
}
