/*
 * Declares the operations to add, delete, list, look up by id and check the existence of Alert
 * records.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.Alert;

import java.util.List;

public interface AlertDAO {
    public boolean addAlert(Alert alert);

    public int deleteAlert(Alert alert);

    public int deleteAllAlerts();

    public List<Alert> loadAllAlerts();

    public List<Alert> findAlertsById(long id);

    public boolean isAlertExists(Alert alert);
}
