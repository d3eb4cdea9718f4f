package com.evvirio.aungmyin.viewobjects

/**
 * Response of getTrainers, which nothing calls; no field of it is read.
 */
class Trainers
