/*
 * Stores Alert beans in one database table through the inherited single-table helpers. Adding goes
 * through insert-or-update, and loading returns every row ordered by ALERT_BEFORE descending.
 * Deletion and existence checks match on the pair of id and alert-before ordinal. The constructor
 * binds the Database and AlertTable that every call here then works on.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.Alert;
import com.garlavo.collegesports.dao.AlertDAO;
import com.garlavo.collegesports.dao.SingleTableBeanDAO;
import com.garlavo.collegesports.dao.database.AlertTable;
import com.garlavo.collegesports.dao.database.Database;

import java.util.List;

/**
 * Load alerts by {@link #loadAllAlerts()}. Add
 * new alert by {@link #addAlert(Alert)}. Delete alert  by {@link #deleteAlert(Alert)}
 */
public class AlertDAOImpl extends SingleTableBeanDAO<Alert> implements AlertDAO {
    public AlertDAOImpl(Database database, AlertTable alertTable) {
        super(database, alertTable);
    }

    @Override
    public boolean addAlert(Alert alert) {
        return insertOrUpdateBean(alert);
    }

    @Override
    public List<Alert> loadAllAlerts() {
        // Returns all rows with no filter; the query applies the descending order on ALERT_BEFORE.
        return findBeans(null, null, null, null, "ALERT_BEFORE DESC");
    }

    @Override
    public int deleteAllAlerts() {
        return deleteAllBeans();
    }

    @Override
    public List<Alert> findAlertsById(long id) {
        String selectClause = "ID = ?";
        String[] selectArgs = {id + ""};
        return findBeans(selectClause, selectArgs, null, null, null);
    }

    /**
     * Shared by deleteAlert and isAlertExists so both match the same row: the id plus the enum
     * ordinal of alertBefore, each passed as a string.
     */
    private static final String ALERT_WHERE_CLAUSES = "ID = ? AND ALERT_BEFORE = ?";

    @Override
    public int deleteAlert(Alert alert) {
        String selectClause = ALERT_WHERE_CLAUSES;
        // The enum ordinal is what is stored, so id 7 with an alertBefore of ordinal 2 gives args
        // {"7","2"}. Reordering the enum constants would change which stored rows match.
        String[] selectArgs = {alert.getId() + "", alert.getAlertBefore().ordinal() + ""};
        return deleteBeans(selectClause, selectArgs);
    }

    @Override
    public boolean isAlertExists(Alert alert) {
        String selectClause = ALERT_WHERE_CLAUSES;
        String[] selectArgs = {alert.getId() + "", alert.getAlertBefore().ordinal() + ""};
        List<Alert> list = findBeans(selectClause, selectArgs, null, null, null);

        // A null result and an empty result both count as "not present".
        return list != null && !list.isEmpty();
    }
}
