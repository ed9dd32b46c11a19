package com.meltatia.model.user.action

/**
 * User DTO that mixes in the sensitive-data trait and adds no members of its own.
 */
class ExperianDto extends UserDto with UserSensitiveDto
