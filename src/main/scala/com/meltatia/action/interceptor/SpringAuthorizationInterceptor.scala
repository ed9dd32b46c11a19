/*
 * Checks Spring Security @PreAuthorize expressions before passing a method invocation on to the
 * next interceptor in the chain. invoke takes the current authentication, or a fixed anonymous
 * token when there is none. It finds the annotation on the method or else on its declaring class,
 * and turns the expression into a pre-invocation attribute. The advice then evaluates that
 * attribute: a denial throws UnauthorizedAccessException, while a missing annotation only logs a
 * warning and lets the call proceed.
 */
package com.meltatia.action.interceptor

import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.security.access.prepost.PrePostInvocationAttributeFactory
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler
import org.springframework.security.access.expression.method.ExpressionBasedAnnotationAttributeFactory
import org.springframework.security.access.expression.method.ExpressionBasedPreInvocationAdvice
import org.springframework.security.core.Authentication
import org.springframework.security.core.authority.GrantedAuthorityImpl
import org.aopalliance.intercept.MethodInvocation
import com.meltatia.security._
import com.meltatia.util.logging.Logging
/**
 * Implements @PreAuthorize annotation checking.
 */
class SpringAuthorizationInterceptor(nextInterceptor: Interceptor) extends Interceptor(nextInterceptor) with Logging {
    
    // Used when the security context carries no authentication.
    val anonymous: Authentication = {
        // Unauthenticated callers carry this single authority, so expressions can test for it.
        val impl = new GrantedAuthorityImpl("anonymous")
        val authorities = {
            val list = new java.util.LinkedList[org.springframework.security.core.GrantedAuthority]
            list.add(impl)
            list
        }
        new ScalaSafeAnonymousAuthenticationToken("anonymous", new Object, authorities)
    }
    val advise = new ExpressionBasedPreInvocationAdvice
    val attributeFactory: PrePostInvocationAttributeFactory = {
        // Built once per interceptor and reused for every invocation.
        val expressionHandler = new DefaultMethodSecurityExpressionHandler
        new ExpressionBasedAnnotationAttributeFactory(expressionHandler)
    }
    
    def findPreAuthorizeAnnotation(mi: MethodInvocation) : PreAuthorize = {
        // An annotation on the method takes precedence over one on the class; the result is null
        // if neither has one.
        var annotation = mi.getMethod.getAnnotation(classOf[PreAuthorize])
        if(annotation == null)
            annotation = mi.getMethod.getDeclaringClass.getAnnotation(classOf[PreAuthorize])
        annotation
    }
    
    def invoke(mi: MethodInvocation) : Object = {
        /* 
         * Run the method invocation within the context of a security check.
         */
        val authentication = Option(SecurityContextHolder.getContext.getAuthentication).getOrElse(anonymous)
        val preAuth = findPreAuthorizeAnnotation(mi)
        if(preAuth == null)
            warn("No @PreAuthorize annotation found on %s -- Fix This!".format(toSummary(mi)))
        else {
            // The expression string is parsed anew on every call; nothing is cached per method.
            val attribute = attributeFactory.createPreInvocationAttribute(null, null, preAuth.value) // No @PreFilter is passed.
            // Returns false when the expression evaluates to false for this authentication and
            // invocation.
            val authorized = advise.before(authentication, mi, attribute)
            if(!authorized)
                throw new UnauthorizedAccessException("principal denied access to %s: @PreAuthorize(%s)".format(toSummary(mi), preAuth.value))
        }
        // Reached only when access was granted or no annotation exists; the result is passed back
        // unchanged.
        nextInterceptor.invoke(mi)
    }
    
    /**
     * For method save on class com.meltatia.Foo this yields "com.meltatia.Foo#save".
     */
    def toSummary(mi: MethodInvocation) = "%s#%s".format(mi.getMethod.getDeclaringClass.getCanonicalName, mi.getMethod.getName)
}
