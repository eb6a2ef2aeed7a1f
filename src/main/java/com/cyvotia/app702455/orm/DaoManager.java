/*
 * Declares no members, and being final cannot be subclassed.
 */
package com.cyvotia.app702455.orm;

public final class DaoManager
{
}
