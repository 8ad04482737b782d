// IRemoteUUIDService.aidl
package evrirex.groupuuid;
import evrirex.groupuuid.GroupUUID;
interface IRemoteUUIDService {
    GroupUUID getGroupUUID();
}
