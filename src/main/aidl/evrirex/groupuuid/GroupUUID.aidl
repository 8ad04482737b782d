// GroupUUID.aidl
package evrirex.groupuuid;
parcelable GroupUUID;
