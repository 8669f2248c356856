/*
 * Abstract layer over BaseService that adds no behaviour of its own.
 */
package com.zaltatro.framework.component.service;

public abstract class BaseBackgroundService extends BaseService {

}
