package joy.games;

/**
 * Told by MyPermission how a permission request made under a tag ended.
 */
public interface IPermissionGetResult
{
    void onPermissionGetOk(int actionid);

    /**
     * Also called when the results come back with empty arrays, as after an interrupted request.
     */
    void onPermissionGetFaild(int actionid);
}
