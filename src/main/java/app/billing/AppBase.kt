/*
 * StorageBase subclass that declares no members of its own.
 */
package app.billing

import app.storage.StorageBase

class AppBase : StorageBase()
