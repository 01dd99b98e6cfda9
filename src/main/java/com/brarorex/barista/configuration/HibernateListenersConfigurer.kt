/*
 * Publishes a Spring OrdersUpdatedEvent whenever a committed transaction has inserted, updated or
 * deleted an Order entity. Once Spring has built the bean, it registers itself with Hibernate's
 * event listener registry for all three post-commit event types. Every entity change then reaches
 * the matching handler, which ignores anything that is not an Order and otherwise passes a created
 * flag to one shared dispatch method. The bean exists only under the production and dev profiles.
 */
package com.brarorex.barista.configuration

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.order.events.OrdersUpdatedEvent
import com.brarorex.barista.security.BaristaSecurityContext
import javax.annotation.PostConstruct
import javax.persistence.EntityManagerFactory
import org.hibernate.engine.spi.SessionFactoryImplementor
import org.hibernate.event.service.spi.EventListenerRegistry
import org.hibernate.event.spi.EventType
import org.hibernate.event.spi.PostCommitDeleteEventListener
import org.hibernate.event.spi.PostCommitInsertEventListener
import org.hibernate.event.spi.PostCommitUpdateEventListener
import org.hibernate.event.spi.PostDeleteEvent
import org.hibernate.event.spi.PostInsertEvent
import org.hibernate.event.spi.PostUpdateEvent
import org.hibernate.persister.entity.EntityPersister
import org.springframework.context.ApplicationEventPublisher
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("production", "dev")
@Component
class HibernateListenersConfigurer(
    private val entityManagerFactory: EntityManagerFactory,
    private val applicationEventPublisher: ApplicationEventPublisher,
    private val securityContext: BaristaSecurityContext,

):
    PostCommitInsertEventListener,
    PostCommitUpdateEventListener,
    PostCommitDeleteEventListener {

    @PostConstruct
    fun registerListeners() {
        // JPA does not expose the listener registry, so the factory is unwrapped to Hibernate's
        // session factory to reach its service registry.
        val sessionFactory = entityManagerFactory.unwrap(SessionFactoryImplementor::class.java)
        val registry = sessionFactory.serviceRegistry
            .getService(EventListenerRegistry::class.java)
        // This same instance is appended after any listeners already in each group.
        registry.getEventListenerGroup(EventType.POST_COMMIT_INSERT).appendListener(this)
        registry.getEventListenerGroup(EventType.POST_COMMIT_UPDATE).appendListener(this)
        registry.getEventListenerGroup(EventType.POST_COMMIT_DELETE).appendListener(this)
    }

    override fun onPostInsert(event: PostInsertEvent) {
        if(event.entity is Order) {
            dispatchOrdersUpdated(created = true)
        }
    }

    override fun onPostUpdate(event: PostUpdateEvent) {
        if(event.entity is Order) {
            dispatchOrdersUpdated(created = false)
        }
    }

    override fun onPostDelete(event: PostDeleteEvent) {
        if(event.entity is Order) {
            dispatchOrdersUpdated(created = false)
        }
    }

    /**
     * Failed commits publish nothing, so events only follow data that actually reached the
     * database.
     */
    override fun onPostInsertCommitFailed(event: PostInsertEvent) {
        //Required
    }

    override fun onPostUpdateCommitFailed(event: PostUpdateEvent) {
        //Required
    }

    override fun onPostDeleteCommitFailed(event: PostDeleteEvent) {
        //Required
    }

    /**
     * Returning true makes Hibernate send post-commit events for every entity type here, and each
     * handler then keeps only Orders.
     */
    override fun requiresPostCommitHanding(persister: EntityPersister): Boolean {
        return true
    }

    /**
     * The event carries the external id of whichever user the security context reports while the
     * commit callback runs.
     */
    private fun dispatchOrdersUpdated(created: Boolean) {
        applicationEventPublisher.publishEvent(
            OrdersUpdatedEvent(securityContext.user().externalId,  created = created)
        )
    }
}
