/*
 * Maps rows of date_dimensions as a calendar entity. Each row carries a SQL date, optional year,
 * month, day and hour parts, and two further dates for customer order and processing. Fact
 * entities such as CorporateActionFact join to it by id. The companion object extends Crud typed
 * to this entity.
 */
package com.meltatia.model.olap

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.Table
import java.sql.Date
import org.hibernate.annotations.Type
import com.meltatia.model.LObjectExtended
import beans.BeanProperty
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "date_dimensions")
class DateDimension  extends LObjectExtended{

    @Column(name = "date")
    @BeanProperty
    var date: Date = null

    /**
     * The parts are stored through the custom Long-option user type and are separate fields, so
     * nothing shown keeps them in step with date.
     */
    @Column(name = "year")
    @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    @BeanProperty
    var year: Option[Long] = None

    @Column(name = "month")
    @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    @BeanProperty
    var month: Option[Long] = None

    @Column(name = "day")
    @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    @BeanProperty
    var day: Option[Long] = None

    @Column(name = "hour")
    @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    @BeanProperty
    var hour: Option[Long] = None

    @Column(name = "customer_order_date")
    @BeanProperty
    var customerOrderDate: Date = null

    @Column(name = "processing_date")
    @BeanProperty
    var processingDate: Date = null

}

object DateDimension extends Crud[DateDimension] {

}
