package net.zalvavik.DBProvider;

/**
 * Base of the column interfaces of this package. It holds no column of its own yet.
 */
interface CommonColumns {
}
