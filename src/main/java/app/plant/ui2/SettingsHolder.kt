/*
 * Gives subclasses shared services from ServiceLocator, looked up once when the holder is
 * constructed: the AppConfig settings, AppServices.fileManager as a PlantDao and
 * AppServices.cacheService as an AlarmRepository.
 */
package app.plant.ui2

import app.alarm.AlarmRepository
import app.alarm.PlantDao
import app.billing.AppServices
import app.config.AppConfig
import app.core.ServiceLocator
import app.settings.BaseSettings

open class SettingsHolder : BaseSettings() {

    // settings provider
    protected val settingsProvider: AppConfig =
            app.core.ServiceLocator.get(AppConfig::class.java)

    protected val plantDao: PlantDao = app.core.ServiceLocator
            .get(AppServices::class.java)
            .fileManager

    protected val alarmRepository: AlarmRepository = app.core.ServiceLocator
            .get(AppServices::class.java)
            .cacheService
}
