/*
 * Register result that adds no fields beyond BaseEntity.
 */
package com.zalvono.androidclient.tdtuku.entity;

/**
 * 注册结果
 */
public class RegisterEntity extends BaseEntity {

	private static final long serialVersionUID = -412634201455379971L;
}
