/*
 * Opens the greenDAO database "dxe" and adds two tables during upgrades.
 */
package app.storage;

import android.content.Context;

import dao.DeviceDao;
import dao.DeviceUpgradeDao;
import db.DaoMaster;

import org.greenrobot.greendao.database.Database;

public final class DatabaseHelper extends DaoMaster.OpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "dxe");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Upgrades from versions below 4 create the DeviceDao and DeviceUpgradeDao tables after
        // the base upgrade. Passing false omits IF NOT EXISTS, so these tables must not already
        // exist.
        if (oldVersion < 4) {
            DeviceDao.createTable(db, false);
            DeviceUpgradeDao.createTable(db, false);
        }
    }
}
