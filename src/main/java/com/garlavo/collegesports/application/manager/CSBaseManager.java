package com.garlavo.collegesports.application.manager;

import com.garlavo.framework.application.BaseManager;

/**
 * Base Manager dedicated to  the project
 */
public abstract class CSBaseManager extends BaseManager {
}
